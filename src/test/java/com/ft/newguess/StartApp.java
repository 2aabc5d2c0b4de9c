/*
 * Walks through the app's first screens as a user would and prints each screen's visible view
 * tree. The launcher is resolved from the package manager, not named, so whichever activity is set
 * as launcher is followed. When that screen holds the guide pager, it pages to the end and swipes
 * on. It then prints the main screen, built from the intent the guide started, and the home
 * screen.
 */
package com.ft.newguess;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.newguess.home.MainHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The README's start command: starts the backend stand-in, then the launcher activity that the
 * manifest names, under Robolectric, and prints what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		startBackend();
		System.out.println("Backend stand-in: " + backend.url());
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Class.forName must load the named class. asSubclass throws if that class is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		print(first);
		ViewPager guide = first.findViewById(R.id.guid);
		if (guide != null) {
			// Starts at page 1 because the pager opens on page 0. Stepping without animation lands
			// on the last page before the swipe.
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page, false);
			}
			swipeLeft(guide);
			Intent next = Shadows.shadowOf(first).getNextStartedActivity();
			System.out.println("\nSwiped past the last guide page: " + next.getComponent().getShortClassName());
			// The main screen is built with the very intent the guide started, so any extras it
			// carried reach it.
			print(Robolectric.buildActivity(MainFiveActivity.class, next).setup().get());
			print(Robolectric.buildActivity(MainHomeActivity.class).setup().get());
		}
	}

	private static void print(Activity activity) {
		System.out.println("\n== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// Hidden views are skipped together with their whole subtrees.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(v.getClass().getSimpleName());
		// Only ids whose top byte is 0x7f, the app package's own resources, get a name lookup.
		// Framework ids stay unnamed.
		if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
			line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof ImageView && (((ImageView) v).getDrawable() != null || v.getBackground() != null)) {
			line.append(" [image]");
		}
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
			// Pages are printed 1-based. For example, item 0 of 4 prints as "page 1 of 4".
			line.append(" page ").append(((ViewPager) v).getCurrentItem() + 1).append(" of ").append(((ViewPager) v).getAdapter().getCount());
		}
		// Layouts without an id are not printed themselves, but their children still are, one
		// indent deeper.
		if (v.getId() > 0 || v instanceof TextView || v instanceof ImageView) {
			System.out.println(indent + line);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
