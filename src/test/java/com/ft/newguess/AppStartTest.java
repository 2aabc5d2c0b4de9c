/*
 * Drives the app's entry screens under Robolectric: the guide pager on the first and on later
 * launches, the tab bar of the main screen, and the bottom button of the custom list view. Each
 * test builds its activity fresh. It then checks which activity is started, whether the screen
 * finishes and which view state changes. None of these tests starts a backend.
 */
package com.ft.newguess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ft.newguess.customview.ListViewWithBottomButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

	@Test
	public void firstLaunchShowsGuideThenMainAndLaterLaunchesSkipIt() {
		// Four guide pages are expected. Stepping to index 3 without animation leaves the pager on
		// the last page, where only a further left swipe should leave the guide.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = view(guide, R.id.guid);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page, false);
		}
		assertEquals(3, pager.getCurrentItem());
		assertFalse(guide.isFinishing());
		// The swipe from the last page starts the main screen and finishes the guide. nextStarted
		// consumes that intent, so an intent seen later would have to come from a new start.
		swipeLeft(pager);
		assertEquals(MainFiveActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// A left-to-right drag after leaving must start nothing more.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		for (int x = 120; x <= 300; x += 20) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		assertEquals(null, nextStarted(guide));
		// The first-launch flag is left in preferences, so the second guide built below goes
		// straight to the main screen without any swipe.
		assertTrue(guide.getSharedPreferences("isfrist", 0).getBoolean("isf", false));

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(MainFiveActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void bottomButtonsSwitchTabAndHighlight() {
		MainFiveActivity main = Robolectric.buildActivity(MainFiveActivity.class).setup().get();
		assertEquals(MainFiveActivity.TAB_HOME, main.mth.getCurrentTabTag());
		// This is the selected label colour. Each click must turn its own label this colour and
		// every other label white. The last pair returns to the home tab, so coming back to the
		// start tab is checked too.
		int selected = Color.rgb(104, 204, 230);
		int[][] buttons = { { R.id.imageview_gift, R.id.textView1 }, { R.id.imageview_person, R.id.textView2 },
				{ R.id.imageview_setting, R.id.textView3 }, { R.id.imageview_news, R.id.textView } };
		String[] tags = { MainFiveActivity.TAB_MSG, MainFiveActivity.TAB_PESION, MainFiveActivity.TAB_SETTING, MainFiveActivity.TAB_HOME };
		for (int i = 0; i < buttons.length; i++) {
			view(main, buttons[i][0]).performClick();
			assertEquals(tags[i], main.mth.getCurrentTabTag());
			for (int[] other : buttons) {
				int color = ((TextView) view(main, other[1])).getCurrentTextColor();
				assertEquals(other == buttons[i] ? selected : Color.WHITE, color);
			}
		}
	}

	@Test
	public void bottomButtonOfListReachesListener() {
		// The list is built in a bare activity. The listener must receive the very button view
		// that was clicked.
		ListViewWithBottomButton list = new ListViewWithBottomButton(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		final View[] clicked = new View[1];
		list.setBottomViewListener(new ListViewWithBottomButton.BottomViewListener() {
			@Override
			public void onClick(View view) {
				clicked[0] = view;
			}
		});
		View button = list.findViewById(R.id.xlistview_bottom_btn1);
		button.performClick();
		assertEquals(button, clicked[0]);
	}
}
