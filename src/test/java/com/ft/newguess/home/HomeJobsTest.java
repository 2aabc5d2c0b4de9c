/*
 * Covers the news home list, its ad banner, past news and comments against the local backend.
 * Tests follow lists through the app's own adapter via rows, tap the footer to load the next page
 * and pull down to reload page one. News on the home screen is read through the static
 * HomeActivity.newsLists. Ad rotation runs on delayed posts, so runFor advances the looper clock,
 * while until waits for network results.
 */
package com.ft.newguess.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ft.newguess.AppTestSupport;
import com.ft.newguess.R;
import com.ft.newguess.entity.News;
import com.ft.newguess.entity.Newscomment;
import com.ft.newguess.utils.BitmapUtil;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestSupport {

	@Test
	public void homeListsNewsRotatesAdsRefreshesAndLoadsMore() throws Exception {
		startBackend();
		signIn("reader");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = view(home, R.id.home_xlv);
		// Six rows, where index 0 has no title, so the five news start at index 1.
		until(() -> rows(list).getCount() == 6);
		assertEquals(null, HomeActivity.newsLists.get(0).getTitle());
		assertEquals("今年冬季首场寒潮将在哪天抵达北京？", HomeActivity.newsLists.get(1).getTitle());

		// After 3 s the banner moves to the second ad, whose image is cached under "#W0#H0" plus
		// its URL once downloaded. A further 3 s moves the banner on again, so the tap opens the
		// first ad's link.
		runFor(3000);
		String second = backend.url() + "img/ad2.png";
		until(() -> BitmapUtil.getLruCache().get("#W0#H0" + second) != null);
		runFor(3000);
		view(home, R.id.home_ivAdShow).performClick();
		assertEquals("http://www.ad.example/1", nextStarted(home).getDataString());

		tapFooter(list);
		// The second page adds two rows, 8 in all. A further tap has nothing left and shows the
		// last-page toast.
		until(() -> rows(list).getCount() == 8);
		assertEquals("年度流行语第一名会是哪个？", HomeActivity.newsLists.get(7).getTitle());
		tapFooter(list);
		assertTrue(toastIs("最后一页了"));

		pullDown(list);
		// The refresh goes through delayed posts, hence runFor before waiting. The reload returns
		// to the first page's 6 rows.
		runFor(2000);
		until(() -> rows(list).getCount() == 6);

		// With the untitled row at 0, row 2 holds news id 2. Its guess and comment buttons both
		// pass that news in the started intent.
		View row = rows(list).getView(2, null, list);
		row.findViewById(R.id.home_tvGuess).performClick();
		Intent guess = nextStarted(home);
		assertEquals(NewsGuessActivity.class.getName(), guess.getComponent().getClassName());
		assertEquals(2, ((News) guess.getParcelableExtra("news")).getId());
		row.findViewById(R.id.home_tvComment).performClick();
		assertEquals(2, ((News) nextStarted(home).getParcelableExtra("news")).getId());
	}

	@Test
	public void adTapWaitsForAdsAndFallsBackToAnyBrowser() throws Exception {
		JSONObject seed = Backend.loadSeed();
		// With no ads, a tap on the banner starts nothing. After restarting with the default ads,
		// checkActivities makes Robolectric start only resolvable intents, and one browser is
		// registered for a single fixed URL. The tap, once the second ad image is in, must open
		// that URL as an intent with no component.
		seed.put("indexAds", new JSONArray());
		startBackend(seed);
		HomeActivity noAds = Robolectric.buildActivity(HomeActivity.class).setup().get();
		view(noAds, R.id.home_ivAdShow).performClick();
		assertEquals(null, nextStarted(noAds));

		backend.stop();
		startBackend();
		shadowOf(app()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browse";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.baidu.com")), browser);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		runFor(3000);
		until(() -> BitmapUtil.getLruCache().get("#W0#H0" + backend.url() + "img/ad2.png") != null);
		view(home, R.id.home_ivAdShow).performClick();
		Intent opened = nextStarted(home);
		assertEquals("http://www.baidu.com", opened.getDataString());
		assertEquals(null, opened.getComponent());
	}

	@Test
	public void newsArrivingAfterHomeIsClosedIsDropped() throws Exception {
		startBackend();
		// The default handler is swapped to collect anything thrown on a thread without its own
		// handler. It is put back in finally.
		List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			CountDownLatch release = occupyPool();
			// The activity is destroyed while its loading tasks wait behind the held pool. The
			// wait counts the core blockers plus 2 more tasks completing, and none of them may let
			// an exception escape.
			Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
			release.countDown();
			until(() -> app().getPool().getCompletedTaskCount() == app().getPool().getCorePoolSize() + 2);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}

	@Test
	public void pastNewsShowsBothTabsPagesAndOpensComments() throws Exception {
		startBackend();
		PastNewsActivity past = Robolectric.buildActivity(PastNewsActivity.class).setup().get();
		ListView withAnswer = view(past, R.id.percenter_xlvUserJoinedNewsWithAnswer);
		// The answered tab loads 5 news on its first page and 1 more from the footer. A pull-down
		// then reloads the first 5.
		until(() -> rows(withAnswer).getCount() == 5);
		assertEquals("上周的天气预报准确吗？", ((News) rows(withAnswer).getItem(0)).getTitle());
		assertEquals("b", ((News) rows(withAnswer).getItem(0)).getCorrectresult());

		tapFooter(withAnswer);
		until(() -> rows(withAnswer).getCount() == 6);
		assertEquals(16, ((News) rows(withAnswer).getItem(5)).getId());
		pullDown(withAnswer);
		until(() -> rows(withAnswer).getCount() == 5);

		// Clicking a row opens comments for that row's news, here id 11.
		rows(withAnswer).getView(0, null, withAnswer).performClick();
		Intent comments = nextStarted(past);
		assertEquals(NewsCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(11, ((News) comments.getParcelableExtra("news")).getId());

		((ViewPager) view(past, R.id.home_vpPastNews)).setCurrentItem(1);
		// The pager's second page holds the unanswered list, whose news carry no correct result.
		ListView withoutAnswer = view(past, R.id.percenter_xlvUserJoinedNewsWithoutAnswer);
		until(() -> rows(withoutAnswer).getCount() == 2);
		assertEquals(null, ((News) rows(withoutAnswer).getItem(0)).getCorrectresult());
	}

	/**
	 * Opens comments for news 3 with only an id and a title. The shown content starts with that
	 * title on its own line.
	 */
	private NewsCommentsActivity openComments() {
		News news = new News();
		news.setId(3);
		news.setTitle("国家队下一场比赛的结果是？");
		return Robolectric.buildActivity(NewsCommentsActivity.class, new Intent().putExtra("news", news)).setup().get();
	}

	@Test
	public void commentsArePostedOnTopAndShownPageByPage() throws Exception {
		startBackend();
		NewsCommentsActivity comments = openComments();
		assertTrue(text(comments, R.id.home_tvNewsCommentsNewsContent).startsWith("国家队下一场比赛的结果是？\n"));
		ListView list = view(comments, R.id.home_xlvComments);
		view(comments, R.id.home_btnComment).performClick();
		assertTrue(toastIs("亲，请输入评论内容后再提交哦！"));
		// Each posted comment appears at the top of the list right away. Six posts give six rows
		// with a guest-style name, and the input box ends up cleared.
		for (int i = 1; i <= 6; i++) {
			final int count = i;
			((EditText) view(comments, R.id.home_etCommentContent)).setText("评论" + i);
			view(comments, R.id.home_btnComment).performClick();
			until(() -> rows(list).getCount() == count);
			assertEquals("评论" + i, ((Newscomment) rows(list).getItem(0)).getContent());
		}
		assertTrue(((Newscomment) rows(list).getItem(0)).getUsername().startsWith("游客"));
		assertEquals("", text(comments, R.id.home_etCommentContent));

		NewsCommentsActivity again = openComments();
		ListView shown = view(again, R.id.home_xlvComments);
		// A new screen shows 5 per page, newest first, so the footer brings the sixth and oldest.
		// A comment made directly at the backend then shows on top after a pull-down, with the
		// list back to 5 rows.
		until(() -> rows(shown).getCount() == 5);
		assertEquals("评论6", ((Newscomment) rows(shown).getItem(0)).getContent());
		tapFooter(shown);
		until(() -> rows(shown).getCount() == 6);
		assertEquals("评论1", ((Newscomment) rows(shown).getItem(5)).getContent());
		call("newscomment/comment.do", "comment.username", "读者", "comment.content", "评论7", "newsid", "3");
		pullDown(shown);
		until(() -> rows(shown).getCount() == 5 && "评论7".equals(((Newscomment) rows(shown).getItem(0)).getContent()));
	}
}
