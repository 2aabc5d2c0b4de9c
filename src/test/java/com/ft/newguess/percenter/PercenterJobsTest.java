/*
 * Drives the personal-centre screens of PercenterActivity and the activities it opens, against the
 * in-process Backend that startBackend starts, with Robolectric. The screens are covered in turn:
 * QQ and Weibo sign-in, the answered-news tabs, redeemed gifts, point history and daily sharing.
 * Each test seeds the server, sometimes with a changed copy of Backend.loadSeed, and signs a user
 * in. It then builds an activity and taps its views. Data arrives over HTTP off the main thread,
 * so results are awaited with until and never asserted straight after a tap.
 */
package com.ft.newguess.percenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.ft.newguess.AppTestSupport;
import com.ft.newguess.R;
import com.ft.newguess.entity.Gift;
import com.ft.newguess.entity.News;
import com.ft.newguess.entity.User;
import com.ft.newguess.home.MainHomeActivity;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PercenterJobsTest extends AppTestSupport {

	/**
	 * Treats the user panel becoming visible as proof of sign-in, because the tests can only see
	 * sign-in finish through the layout.
	 */
	private static boolean signedInShown(PercenterActivity percenter) {
		return percenter.findViewById(R.id.percenter_rlUser).getVisibility() == View.VISIBLE;
	}

	/**
	 * Passes no row view and uses the position as the id, so a listener that reads only the
	 * position or the id still works, but one that reads the view would get null.
	 */
	private static void openEntry(PercenterActivity percenter, int position) {
		((ListView) percenter.findViewById(R.id.percenter_lv)).performItemClick(null, position, position);
	}

	@Test
	public void qqSignInShowsTheUserAndOpensTheEntries() throws Exception {
		startBackend();
		// Backend serves files from stubs/img under /NewsGuess/img/, so this URL names a real
		// image that the portrait download can fetch.
		String portrait = backend.url() + "img/portrait.png";
		// The checks below expect QQ42 to end up stored as userToken and 小明 to end up as the
		// nickname.
		Tencent.setAccount("QQ42", "小明", portrait);
		ActivityController<PercenterActivity> controller = Robolectric.buildActivity(PercenterActivity.class).setup();
		PercenterActivity percenter = controller.get();
		// Before sign-in every entry only shows the please-log-in toast and starts nothing.
		openEntry(percenter, 0);
		assertTrue(toastIs("请先登录"));
		percenter.findViewById(R.id.percenter_btnLoginByQQ).performClick();
		until(() -> signedInShown(percenter));
		assertEquals("小明", text(percenter, R.id.percenter_tvUserNickname));
		// Backend.login gives a new account the seed's newUserPoint, which this check expects to
		// be 100.
		assertEquals("100", text(percenter, R.id.percenter_tvUserPoint));
		// Waits until the portrait bitmap is in BitmapUtil's memory cache, keyed by the #W0#H0
		// prefix plus its URL, so the later pause has an image to write to userPortraitPath.
		until(() -> BitmapUtil.getLruCache().get("#W0#H0" + portrait) != null);
		// Entries 0 to 2 each start their own screen, in list order.
		Class<?>[] entries = { ShowAnsweredNewsActivity.class, ShowUserGiftInfoActivity.class, UserPointInfoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			openEntry(percenter, i);
			assertEquals(entries[i].getName(), nextStarted(percenter).getComponent().getClassName());
		}
		// Entry 3 is skipped here because it claims points instead of opening a screen.
		openEntry(percenter, 4);
		assertEquals(SharingActivity.class.getName(), nextStarted(percenter).getComponent().getClassName());

		// First claim of the day: Backend.daily records today and adds the daily points, so 100
		// becomes 110. The second claim on the same date gets status got, shown as 已经领取.
		openEntry(percenter, 3);
		until(() -> toastIs("领取成功"));
		assertEquals("110", text(percenter, R.id.percenter_tvUserPoint));
		openEntry(percenter, 3);
		until(() -> toastIs("已经领取"));

		// Pausing is what persists the user: only after it do the preferences hold name, points,
		// token and a non-empty portrait file.
		controller.pause();
		assertEquals("小明", app().getPref().getString("userName", null));
		assertEquals("110", app().getPref().getString("userPoint", null));
		assertEquals("QQ42", app().getPref().getString("userToken", null));
		assertTrue(new java.io.File(app().getPref().getString("userPortraitPath", "")).length() > 0);

		// Wiping the in-memory user and then starting MainHomeActivity checks that login is
		// restored from the preferences alone.
		app().setUser(null);
		app().setLogin(false);
		Robolectric.buildActivity(MainHomeActivity.class).setup();
		assertTrue(app().isLogin());
		PercenterActivity again = Robolectric.buildActivity(PercenterActivity.class).setup().get();
		assertTrue(signedInShown(again));
		assertEquals("小明", text(again, R.id.percenter_tvUserNickname));
		TextView signOut = again.findViewById(R.id.top_right);
		assertEquals("注销", signOut.getText().toString());
		// Signing out must clear the login flag and the stored userId, and must bring the login
		// panel back.
		signOut.performClick();
		assertTrue(!app().isLogin());
		assertTrue(!app().getPref().contains("userId"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.percenter_rlLogin).getVisibility());
	}

	@Test
	public void weiboSignInAsksWeiboForThePortrait() throws Exception {
		startBackend();
		backend.serveWeibo();
		SsoHandler.setAccount("2002", "微博小红");
		PercenterActivity percenter = Robolectric.buildActivity(PercenterActivity.class).setup().get();
		percenter.findViewById(R.id.percenter_btnLoginByWeibo).performClick();
		until(() -> signedInShown(percenter));
		assertEquals("微博小红", text(percenter, R.id.percenter_tvUserNickname));
		// Backend.weiboUser answers profile_image_url as its own img/portrait.png, so the portrait
		// URL proves the app asked Weibo and did not invent one.
		String portrait = backend.url() + "img/portrait.png";
		until(() -> BitmapUtil.getLruCache().get("#W0#H0" + portrait) != null);
		assertEquals(portrait, app().getCurrentUser().getPortaitUrl());
		assertTrue(AccessTokenKeeper.readAccessToken(percenter).isSessionValid());
	}

	@Test
	public void weiboSignInWithoutItsPortraitStillSignsIn() throws Exception {
		// serveWeibo is not called here, so the portrait lookup cannot be answered. Sign-in must
		// still finish and leave the portrait URL null.
		startBackend();
		SsoHandler.setAccount("2003", "没有头像");
		PercenterActivity percenter = Robolectric.buildActivity(PercenterActivity.class).setup().get();
		percenter.findViewById(R.id.percenter_btnLoginByWeibo).performClick();
		until(() -> signedInShown(percenter));
		assertEquals("没有头像", text(percenter, R.id.percenter_tvUserNickname));
		assertEquals(null, app().getCurrentUser().getPortaitUrl());
	}

	@Test
	public void answeredNewsShowsBothTabsWithPagingAndRefresh() throws Exception {
		JSONObject seed = Backend.loadSeed();
		// Backend.joined puts news that have a correctresult in the with-answer tab and the rest
		// in the other tab. Giving news 1 a result moves it to the first tab.
		seed.getJSONArray("news").getJSONObject(0).put("correctresult", "b");
		startBackend(seed);
		User user = signIn("answerer");
		for (int id = 1; id <= 7; id++) {
			// All seven news are answered with a, through the HTTP API rather than the UI. Only a
			// first answer to each news costs points.
			call("useroperate/answerNews.do", "userId", user.getId() + "", "newsId", id + "", "userresult", "a");
		}
		ShowAnsweredNewsActivity answered = Robolectric.buildActivity(ShowAnsweredNewsActivity.class).setup().get();
		ListView withAnswer = answered.findViewById(R.id.percenter_xlvUserJoinedNewsWithAnswer);
		// Only news 1 has a result, so the with-answer tab holds one row, whose answer a differs
		// from the correct b.
		until(() -> rows(withAnswer).getCount() == 1);
		News news = (News) rows(withAnswer).getItem(0);
		assertEquals("a", news.getUserresult());
		assertEquals("b", news.getCorrectresult());
		((ViewPager) answered.findViewById(R.id.percenter_vpUserJoinedNews)).setCurrentItem(1);
		ListView withoutAnswer = answered.findViewById(R.id.percenter_xlvUserJoinedNewsWithoutAnswer);
		// The remaining six answered news are paged by five. Backend.page for page 2 starts at (2
		// - 1) × 5 = 5 and yields only the sixth row, news 7.
		until(() -> rows(withoutAnswer).getCount() == 5);
		tapFooter(withoutAnswer);
		until(() -> rows(withoutAnswer).getCount() == 6);
		assertEquals(7, ((News) rows(withoutAnswer).getItem(5)).getId());
		// A pull-down must reload page 1 alone, dropping back to five rows. The next footer tap
		// must again add exactly one row, which shows the page counter was reset.
		pullDown(withoutAnswer);
		until(() -> rows(withoutAnswer).getCount() == 5);
		tapFooter(withoutAnswer);
		until(() -> rows(withoutAnswer).getCount() == 6);
	}

	@Test
	public void redeemedGiftsPageByFourConfirmReceiptAndOpenDetail() throws Exception {
		JSONObject seed = Backend.loadSeed();
		// A balance of 1000 lets one new account afford all five orders below.
		seed.put("newUserPoint", 1000);
		// This image name is not under stubs/img, so Backend answers 404 for gift 1's picture, and
		// its rows must still render.
		seed.getJSONArray("gifts").getJSONObject(0).put("imgurl", "img/missing.png");
		startBackend(seed);
		User user = signIn("collector");
		// Five orders are placed through the API. Backend numbers their codes date plus 1001 to
		// 1005 and lists them newest first, so the rows read gifts 7, 7, 5, 1, 1.
		for (String giftId : new String[] { "1", "1", "5", "7", "7" }) {
			call("order/buynow.do", "userId", user.getId() + "", "giftId", giftId, "count", "1", "name", "王五",
					"cellphone", "139", "address", "上海");
		}
		ShowUserGiftInfoActivity gifts = Robolectric.buildActivity(ShowUserGiftInfoActivity.class).setup().get();
		ListView list = gifts.findViewById(R.id.percenter_xlvUserGift);
		// The first page of the order history holds four orders.
		until(() -> rows(list).getCount() == 4);
		View footerProgress = list.findViewById(R.id.xlistview_footer_progressbar);
		String host = ConstantS.SERVER_HOST;
		// Nothing is expected to listen on loopback port 1, so this footer load fails. It must
		// toast 服务器异常 and hide the footer spinner.
		ConstantS.SERVER_HOST = "http://127.0.0.1:1/NewsGuess/";
		tapFooter(list);
		until(() -> toastIs("服务器异常"));
		assertEquals(View.GONE, footerProgress.getVisibility());
		// With the host restored, the failed load must not have advanced the page, so the next tap
		// brings the fifth order.
		ConstantS.SERVER_HOST = host;
		tapFooter(list);
		until(() -> rows(list).getCount() == 5);
		assertEquals(View.GONE, footerProgress.getVisibility());
		tapFooter(list);
		// Asserted at once and not awaited: past the last page the list answers without a request.
		assertTrue(toastIs("最后一页了"));

		String cup = "#W0#H0" + backend.url() + "img/gift5.png";
		// Row 2 is gift 5. Its image is loaded into the cache first so that the recycled-view
		// check below has a bitmap to compare.
		rows(list).getView(2, null, list);
		until(() -> BitmapUtil.getLruCache().get(cup) != null);
		// Row 3 is gift 1, whose image is missing. Reusing its view for row 2 must leave row 2's
		// own gift 5 bitmap showing, and no late load for row 3 may overwrite it.
		View recycled = rows(list).getView(3, null, list);
		rows(list).getView(2, recycled, list);
		// Alternates scheduler time with real sleep for about two seconds, so background loads and
		// their main-thread callbacks all get to finish.
		for (int i = 0; i < 20; i++) {
			runFor(100);
			Thread.sleep(50);
		}
		ImageView image = recycled.findViewById(R.id.percenter_ivGiftDetailImage);
		assertSame(BitmapUtil.getLruCache().get(cup), ((BitmapDrawable) image.getDrawable()).getBitmap());

		// Row 0 is the newest order, gift 7. Backend.buy marks type 2 gifts as sent, so confirming
		// receipt succeeds. The oldest order, gift 1, is unsent and gets giftNoSend.
		View newest = rows(list).getView(0, null, list);
		assertEquals("电子书兑换码", ((TextView) newest.findViewById(R.id.percenter_tvGiftDetailName)).getText().toString());
		newest.findViewById(R.id.percenter_btnGiftDetailGet).performClick();
		until(() -> toastIs("成功"));
		View oldest = rows(list).getView(4, null, list);
		oldest.findViewById(R.id.percenter_btnGiftDetailGet).performClick();
		until(() -> toastIs("礼品未发送"));

		oldest.performClick();
		Intent detail = nextStarted(gifts);
		assertEquals(UserGiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((Gift) detail.getParcelableExtra("gift")).getId());
		UserGiftDetailActivity shown = Robolectric.buildActivity(UserGiftDetailActivity.class, detail).setup().get();
		assertEquals("保温杯", text(shown, R.id.percenter_tvGiftDetailName));
		assertEquals("1", text(shown, R.id.percenter_tvGiftDetailAmount));
		// The row shows only the part after the dash of a code such as date-1001. The detail
		// screen shows the whole code.
		assertEquals(((TextView) oldest.findViewById(R.id.percenter_tvGiftDetailOrderCode)).getText().toString(),
				text(shown, R.id.percenter_tvGiftDetailOrderCode).split("-")[1]);
	}

	@Test
	public void redeemedGiftWithoutDashInItsCodeShowsTheWholeCode() throws Exception {
		startBackend();
		signIn("plain");
		// Every request gets this single order, whose code has no dash. The row must then show
		// A1001 whole instead of splitting it.
		answerEveryRequestWith("[{\"gift\":{\"id\":1,\"name\":\"保温杯\",\"imgurl\":\"" + backend.url()
				+ "img/gift1.png\",\"point\":50},\"ordercode\":\"A1001\",\"count\":1,\"gotgift\":\"f\"}]");
		ShowUserGiftInfoActivity gifts = Robolectric.buildActivity(ShowUserGiftInfoActivity.class).setup().get();
		ListView list = gifts.findViewById(R.id.percenter_xlvUserGift);
		until(() -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("A1001", ((TextView) row.findViewById(R.id.percenter_tvGiftDetailOrderCode)).getText().toString());
	}

	@Test
	public void pointHistoryShowsMonthsRecordsAndLoadsMore() throws Exception {
		JSONObject seed = Backend.loadSeed();
		JSONArray records = new JSONArray();
		// Each month from 1 to 8 gets +50 and -10. August also gets seven +10 claims on days 10 to
		// 16, so August's income is 50 + 7 × 10 = 120 and its pay is 10.
		for (int month = 1; month <= 8; month++) {
			records.put(new JSONObject().put("time", String.format("2026-%02d-03 10:00:00", month)).put("point", 50).put("type", "buypoint"));
			records.put(new JSONObject().put("time", String.format("2026-%02d-04 10:00:00", month)).put("point", -10).put("type", "answernews"));
		}
		for (int day = 10; day < 17; day++) {
			records.put(new JSONObject().put("time", "2026-08-" + day + " 10:00:00").put("point", 10).put("type", "getpoint"));
		}
		// Replaces the seeded users with this one account. Backend sums its records into its
		// balance, and signIn("saver") is expected to reach it.
		seed.put("users", new JSONArray().put(new JSONObject().put("logintype", "qq").put("thirdpartyid", "id-saver")
				.put("name", "saver").put("records", records)));
		startBackend(seed);
		signIn("saver");
		UserPointInfoActivity points = Robolectric.buildActivity(UserPointInfoActivity.class).setup().get();
		ExpandableListView list = points.findViewById(R.id.xListView);
		until(() -> list.getExpandableListAdapter() != null);
		// Backend.months walks records newest first into an insertion-ordered map, so 2026-08
		// comes first, and the first page holds six of the eight months.
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
		View august = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("2026-08", ((TextView) august.findViewById(R.id.tv_month)).getText().toString());
		assertEquals("120", ((TextView) august.findViewById(R.id.tv_income)).getText().toString());
		assertEquals("10", ((TextView) august.findViewById(R.id.tv_pay)).getText().toString());

		// Backend.months always answers the first MaxRow months. The group count grows from 6 to 7
		// and then 8, and a third tap has nothing more to show.
		tapFooter(list);
		runFor(2000);
		until(() -> list.getExpandableListAdapter().getGroupCount() == 7);
		tapFooter(list);
		runFor(2000);
		until(() -> list.getExpandableListAdapter().getGroupCount() == 8);
		tapFooter(list);
		runFor(2000);
		until(() -> toastIs("没有更多数据"));
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());

		// Flat positions are one ahead of group indexes here: position 2 expands group 1.
		// Expanding group 0 must collapse group 1, so only one group is open at a time.
		list.performItemClick(null, 2, 0);
		assertTrue(list.isGroupExpanded(1));
		list.performItemClick(null, 1, 0);
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		// August's records newest first, five to a page: the claims of days 16 to 12. Child 0 is
		// therefore a +10 claim.
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(0));
		View record = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("登陆领取积分", ((TextView) record.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("+10", ((TextView) record.findViewById(R.id.tv_consumepoint)).getText().toString());
		tapFooter(list);
		runFor(2000);
		// August has 1 + 1 + 7 = 9 records, so page 2 starts at 5 and adds the last four.
		until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 9);
		ShadowToast.reset();
		tapFooter(list);
		runFor(2000);
		// Also waits until no loader thread of UserPointInfoActivity is left, so the refresh below
		// cannot race with a load that is still running.
		until(() -> toastIs("没有更多数据") && noThreadIn(UserPointInfoActivity.class));

		// Collapses group 0 again before refreshing. The refresh must return to six months and
		// five August records.
		list.performItemClick(null, 1, 0);
		runFor(200);
		pullDown(list);
		runFor(200);
		until(() -> list.getExpandableListAdapter().getGroupCount() == 6
				&& list.getExpandableListAdapter().getChildrenCount(0) == 5);

		// With the server gone, both refresh and load-more must toast 服务器异常 and keep the six
		// months already shown.
		backend.stop();
		pullDown(list);
		runFor(200);
		until(() -> toastIs("服务器异常"));
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
		ShadowToast.reset();
		tapFooter(list);
		runFor(2000);
		until(() -> toastIs("服务器异常"));
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Scans a snapshot of every live thread's stack. The prefix match also counts nested classes
	 * such as Owner$1, and the answer can change as soon as it returns.
	 */
	private static boolean noThreadIn(Class<?> owner) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(owner.getName())) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void sharingClaimsThePointsOncePerDay() throws Exception {
		startBackend();
		signIn("wechatter");
		// A result Intent with errCode 0 stands for a WeChat share that came back successful. It
		// must claim the share points, taking 100 to 120, and then close the activity.
		Intent wechatResult = new Intent().putExtra("errCode", 0);
		SharingActivity wechat = Robolectric.buildActivity(SharingActivity.class, wechatResult).setup().get();
		until(() -> toastIs("分享成功"));
		assertEquals("120", app().getCurrentUser().getPoint());
		assertTrue(wechat.isFinishing());

		signIn("weiboer");
		ActivityController<SharingActivity> controller = Robolectric.buildActivity(SharingActivity.class).setup();
		ListView targets = controller.get().findViewById(R.id.percenter_lvShare);
		// Target 0 without a Weibo token only asks for authorisation first, and the token is then
		// saved as valid.
		targets.performItemClick(null, 0, 0);
		assertTrue(toastIs("请先授权"));
		assertTrue(AccessTokenKeeper.readAccessToken(controller.get()).isSessionValid());
		Dialog before = ShadowDialog.getLatestDialog();
		// Resuming with no share pending must not open a new dialog.
		controller.pause().resume();
		assertSame(before, ShadowDialog.getLatestDialog());
		ShadowToast.reset();
		targets.performItemClick(null, 0, 0);
		// The second tap shares, and returning through pause and resume completes the claim.
		controller.pause().resume();
		until(() -> toastIs("分享成功"));
		assertEquals("120", app().getCurrentUser().getPoint());

		ActivityController<SharingActivity> again = Robolectric.buildActivity(SharingActivity.class).setup();
		((ListView) again.get().findViewById(R.id.percenter_lvShare)).performItemClick(null, 0, 0);
		// Backend.daily grants sharesoftware once per date, so a second share today gets status
		// got and the already-shared toast.
		again.pause().resume();
		until(() -> toastIs("今日已经分享过"));

		backend.stop();
		// A successful WeChat result with the server stopped must toast 分享失败 and must not leave
		// the progress dialog showing.
		Robolectric.buildActivity(SharingActivity.class, wechatResult).setup();
		until(() -> toastIs("分享失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
