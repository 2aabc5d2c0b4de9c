/*
 * Exercises the guessing screens against the local backend: the home menu's sign-in gate, the
 * paged guess screen, the timed JiShi screen and the single-news screen. Each test seeds the
 * backend and signs in a named user. It builds the activity and waits with until for its news list
 * before clicking answers. Toasts, the current user's points and the next started activity show
 * the outcome. Several tests stop or restart the backend mid-test so later requests fail or see
 * changed data. Some hold the app's thread pool busy to test the order of work under load.
 */
package com.ft.newguess.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ft.newguess.AppTestSupport;
import com.ft.newguess.R;
import com.ft.newguess.entity.News;
import com.ft.newguess.entity.User;
import com.ft.newguess.setting.AlipayActivity;

import backend.Backend;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuessJobsTest extends AppTestSupport {

	/**
	 * Loads the default seed and changes only newUserPoint. Tests use it with values too low to
	 * answer with.
	 */
	private JSONObject seedWithNewUserPoints(int points) throws Exception {
		JSONObject seed = Backend.loadSeed();
		seed.put("newUserPoint", points);
		return seed;
	}

	@Test
	public void mainHomeAsksForSignInThenSignsInFromPreferences() throws Exception {
		startBackend();
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		view(home, R.id.tv_newguess).performClick();
		assertTrue(toastIs("请先登录"));
		// Reset so the second check sees the toast from the second click, not the one left by the
		// first.
		ShadowToast.reset();
		view(home, R.id.tv_fengkkuang).performClick();
		assertTrue(toastIs("请先登录"));
		assertEquals(null, nextStarted(home));

		// Saved id, name and point are what a newly built MainHomeActivity reads. The app is then
		// expected to be logged in as user 7, and both menu items start their screens.
		app().getPref().edit().putInt("userId", 7).putString("userName", "saved").putString("userPoint", "40").commit();
		home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		assertTrue(app().isLogin());
		assertEquals(7, (int) app().getCurrentUser().getId());
		view(home, R.id.tv_newguess).performClick();
		assertEquals(GuessActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		view(home, R.id.tv_fengkkuang).performClick();
		assertEquals(JiShiGuessActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void guessPagesThroughNewsAndSubmitsAnAnswer() throws Exception {
		startBackend();
		signIn("guesser");
		GuessActivity guess = Robolectric.buildActivity(GuessActivity.class).setup().get();
		// News loads on a pool thread, and the first of the 5 is shown once it arrives. Next and
		// previous each step one item.
		until(() -> guess.newsLists.size() == 5);
		assertEquals("今年冬季首场寒潮将在哪天抵达北京？", text(guess, R.id.tv_titile));
		view(guess, R.id.iv_next).performClick();
		assertEquals("本周票房冠军会是哪一类影片？", text(guess, R.id.tv_titile));
		view(guess, R.id.iv_previous).performClick();
		assertEquals("今年冬季首场寒潮将在哪天抵达北京？", text(guess, R.id.tv_titile));

		view(guess, R.id.tv_a).performClick();
		// Answering disables the other choices at once, before any reply. After the reply the
		// user's points read 90. One second of looper time later, the screen has moved on to the
		// next news.
		assertFalse(view(guess, R.id.tv_b).isEnabled());
		until(() -> toastIs("提交成功"));
		assertEquals("90", app().getCurrentUser().getPoint());
		runFor(1000);
		assertEquals("本周票房冠军会是哪一类影片？", text(guess, R.id.tv_titile));

		view(guess, R.id.iv_pinglun).performClick();
		Intent comments = nextStarted(guess);
		assertEquals(NewsCommentsActivity.class.getName(), comments.getComponent().getClassName());
		// After the screen advanced, the comments button opens the news now shown, id 2, not the
		// one just answered.
		assertEquals(2, ((News) comments.getParcelableExtra("news")).getId());

		GuessActivity again = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> again.newsLists.size() == 5);
		// A fresh screen gets the answer back from the server as userresult "a", and the answered
		// choice stays disabled.
		assertEquals("a", again.newsLists.get(0).getUserresult());
		assertFalse(view(again, R.id.tv_a).isEnabled());
	}

	@Test
	public void answerGivenWhileThePoolIsBusyCountsForItsOwnNews() throws Exception {
		startBackend();
		User user = signIn("busy");
		GuessActivity guess = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> guess.newsLists.size() == 5);
		// With every pool thread held, the submit cannot run yet, yet the screen still advances
		// after a second. Once the pool is released, the answer must be recorded for news 1, where
		// it was given, and not for news 2, now on screen.
		CountDownLatch release = occupyPool();
		view(guess, R.id.tv_b).performClick();
		runFor(1000);
		assertEquals("本周票房冠军会是哪一类影片？", text(guess, R.id.tv_titile));
		release.countDown();
		until(() -> toastIs("提交成功"));
		JSONArray listed = call("news/showListNews.do", "MaxRow", "5", "currentPage", "1", "userId", user.getId() + "")
				.getJSONArray("newsInfo");
		assertEquals("b", listed.getJSONObject(0).getString("userresult"));
		assertEquals("", listed.getJSONObject(1).getString("userresult"));
	}

	@Test
	public void guessReloadShorterThanItsPositionShowsItsLastNews() throws Exception {
		startBackend();
		signIn("last");
		GuessActivity guess = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> guess.newsLists.size() == 5);
		// The new seed closes all but the first two news and gives user "last" a single points
		// record. After the backend restarts, a reload returns only 2 items.
		JSONObject seed = Backend.loadSeed();
		JSONArray news = seed.getJSONArray("news");
		for (int i = 2; i < news.length(); i++) {
			news.getJSONObject(i).put("open", false);
		}
		seed.put("users", new JSONArray().put(new JSONObject().put("logintype", "qq").put("thirdpartyid", "id-last")
				.put("name", "last").put("records", new JSONArray().put(new JSONObject().put("time", "2026-12-01 10:00:00")
						.put("point", 100).put("type", "buypoint")))));
		backend.stop();
		startBackend(seed);
		// Four nexts reach position 4, the fifth news. After answering, the reload has only 2
		// items, so the screen must fall back to its last news, index 1, instead of keeping
		// position 4.
		for (int i = 0; i < 4; i++) {
			view(guess, R.id.iv_next).performClick();
		}
		view(guess, R.id.tv_a).performClick();
		until(() -> toastIs("提交成功"));
		runFor(1000);
		until(() -> guess.newsLists.size() == 2);
		assertEquals("本周票房冠军会是哪一类影片？", text(guess, R.id.tv_titile));
	}

	@Test
	public void guessWithoutNewsSaysSoClosesAndFreesThePool() throws Exception {
		JSONObject seed = Backend.loadSeed();
		JSONArray news = seed.getJSONArray("news");
		// With every news closed, the screen toasts and finishes, and the pool must drain to no
		// active task. Reopening the news without a point value gives the second empty case, which
		// has its own toast.
		for (int i = 0; i < news.length(); i++) {
			news.getJSONObject(i).put("open", false);
		}
		startBackend(seed);
		GuessActivity closed = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> toastIs("亲,当期已经没有题咯！"));
		assertTrue(closed.isFinishing());
		until(() -> app().getPool().getActiveCount() == 0);

		for (int i = 0; i < news.length(); i++) {
			news.getJSONObject(i).put("open", true).remove("point");
		}
		backend.stop();
		startBackend(seed);
		GuessActivity incomplete = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> toastIs("亲,你已经没有题咯！"));
		assertTrue(incomplete.isFinishing());
	}

	@Test
	public void guessFailuresAreToldAndTheAnswerTakenBack() throws Exception {
		startBackend();
		signIn("offline");
		GuessActivity guess = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> guess.newsLists.size() == 5);
		// Stopping the backend makes the submit fail, so the answer is cleared back to "" and the
		// choice re-enabled. A screen built afterwards cannot load its list and closes with the
		// server-error toast.
		backend.stop();
		view(guess, R.id.tv_a).performClick();
		until(() -> toastIs("提交失败，请稍后重试"));
		assertEquals("", guess.newsLists.get(0).getUserresult());
		assertTrue(view(guess, R.id.tv_a).isEnabled());

		GuessActivity unreachable = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> toastIs("服务器异常"));
		assertTrue(unreachable.isFinishing());
	}

	@Test
	public void guessWithTooFewPointsSaysSoAndCloses() throws Exception {
		// With five starting points, clicking the third choice makes the screen toast and close.
		startBackend(seedWithNewUserPoints(5));
		signIn("poor");
		GuessActivity guess = Robolectric.buildActivity(GuessActivity.class).setup().get();
		until(() -> guess.newsLists.size() == 5);
		view(guess, R.id.tv_c).performClick();
		until(() -> toastIs("亲,您的积分不足"));
		assertTrue(guess.isFinishing());
	}

	@Test
	public void timelyAnswerShowsPointsOrXAndMovesPoints() throws Exception {
		startBackend();
		signIn("quick");
		JiShiGuessActivity jishi = Robolectric.buildActivity(JiShiGuessActivity.class).setup().get();
		until(() -> jishi.newsLists.size() == 3);
		assertEquals("此刻哪支球队在领先？", text(jishi, R.id.tv_titile));
		// A correct timed answer shows its gain as text on the logo view at once, then the points
		// reach 105. On the next news a wrong choice clears that text and sets the x drawable as
		// background, and the points go to 95.
		view(jishi, R.id.tv_a).performClick();
		assertEquals("+5.0", text(jishi, R.id.iv_logo));
		until(() -> toastIs("提交成功"));
		assertEquals("105", app().getCurrentUser().getPoint());
		runFor(1000);
		assertEquals("今晚的发布会会推出几款新品？", text(jishi, R.id.tv_titile));
		// Cleared so the wait below sees the toast of the second submission.
		ShadowToast.reset();
		view(jishi, R.id.tv_a).performClick();
		TextView logo = view(jishi, R.id.iv_logo);
		assertEquals("", logo.getText().toString());
		assertEquals(R.drawable.x, shadowOf(logo.getBackground()).getCreatedFromResId());
		until(() -> toastIs("提交成功"));
		assertEquals("95", app().getCurrentUser().getPoint());
	}

	@Test
	public void timelyFailuresAndNoNewsAreTold() throws Exception {
		startBackend();
		signIn("late");
		JiShiGuessActivity jishi = Robolectric.buildActivity(JiShiGuessActivity.class).setup().get();
		until(() -> jishi.newsLists.size() == 3);
		// Same failure path as the guess screen: when the submit fails the answer is cleared, and
		// a new screen with no backend closes. Then an empty timelyNews list in a new seed gives
		// the no-news toast and close, and the pool must drain.
		backend.stop();
		view(jishi, R.id.tv_a).performClick();
		until(() -> toastIs("提交失败，请稍后重试"));
		assertEquals("", jishi.newsLists.get(0).getUserresult());

		JiShiGuessActivity unreachable = Robolectric.buildActivity(JiShiGuessActivity.class).setup().get();
		until(() -> toastIs("服务器异常"));
		assertTrue(unreachable.isFinishing());

		JSONObject seed = Backend.loadSeed();
		seed.put("timelyNews", new JSONArray());
		startBackend(seed);
		JiShiGuessActivity none = Robolectric.buildActivity(JiShiGuessActivity.class).setup().get();
		until(() -> toastIs("亲,现在没有题咯！"));
		assertTrue(none.isFinishing());
		until(() -> app().getPool().getActiveCount() == 0);
	}

	@Test
	public void timelyWithTooFewPointsLeadsToRecharge() throws Exception {
		startBackend(seedWithNewUserPoints(3));
		signIn("broke");
		JiShiGuessActivity jishi = Robolectric.buildActivity(JiShiGuessActivity.class).setup().get();
		until(() -> jishi.newsLists.size() == 3);
		view(jishi, R.id.tv_b).performClick();
		// On this screen too few points bring up a dialog instead of a toast. Its positive button
		// starts the recharge activity once the looper has run the click's posted work.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否跳转到冲值界面?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(10);
		assertEquals(AlipayActivity.class.getName(), nextStarted(jishi).getComponent().getClassName());
	}

	/**
	 * Has the title the guess screen shows first and a point value of 10. The single-news screen
	 * can then be opened from an intent extra without loading any list.
	 */
	private News firstNews() {
		News news = new News();
		news.setId(1);
		news.setTitle("今年冬季首场寒潮将在哪天抵达北京？");
		news.setResulta("本周一");
		news.setResultb("本周三");
		news.setResultc("本周五");
		news.setResultd("下周");
		news.setPoint(10);
		return news;
	}

	@Test
	public void newsGuessMarksEarlierAnswerAndSubmits() throws Exception {
		startBackend();
		signIn("single");
		News news = firstNews();
		// An earlier answer "b" makes the submit button read the modify label and appends (B) to
		// the title. Picking d changes that to (D). Submitting leaves 90 points and closes the
		// screen.
		news.setUserresult("b");
		NewsGuessActivity guess = Robolectric.buildActivity(NewsGuessActivity.class,
				new Intent().putExtra("news", news)).setup().get();
		assertEquals("修改", text(guess, R.id.home_btnNewsGuessSubmit));
		assertEquals("今年冬季首场寒潮将在哪天抵达北京？(B)", text(guess, R.id.home_tvNewsGuessTitle));
		view(guess, R.id.home_tvNewsGuessResultd).performClick();
		assertEquals("今年冬季首场寒潮将在哪天抵达北京？(D)", text(guess, R.id.home_tvNewsGuessTitle));
		view(guess, R.id.home_btnNewsGuessSubmit).performClick();
		until(() -> toastIs("提交成功"));
		assertEquals("90", app().getCurrentUser().getPoint());
		assertTrue(guess.isFinishing());
	}

	@Test
	public void newsGuessWithTooFewPointsLeadsToRecharge() throws Exception {
		// With zero starting points, submitting leads to the recharge dialog. Accepting it starts
		// the recharge activity and finishes this screen.
		startBackend(seedWithNewUserPoints(0));
		signIn("empty");
		NewsGuessActivity guess = Robolectric.buildActivity(NewsGuessActivity.class,
				new Intent().putExtra("news", firstNews())).setup().get();
		view(guess, R.id.home_tvNewsGuessResulta).performClick();
		view(guess, R.id.home_btnNewsGuessSubmit).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(10);
		assertEquals(AlipayActivity.class.getName(), nextStarted(guess).getComponent().getClassName());
		assertTrue(guess.isFinishing());
	}
}
