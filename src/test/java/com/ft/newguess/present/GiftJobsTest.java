/*
 * Tests the gift shop with Robolectric against the in-process Backend. Covered are the ad pager
 * with its dots and the kind tiles on PresentActivity, the three-to-a-row gift lists, and the gift
 * detail screen. The detail tests take it through quantity limits, a delivery address saved in
 * Settings, exchange statuses, a gift out of stock and an early tap. Alipay recharge is checked
 * last. Helpers open a screen, wait with until for its server data, and return the dialog or
 * Intent a step produces for the test to assert on.
 */
package com.ft.newguess.present;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.ft.newguess.AppTestSupport;
import com.ft.newguess.R;
import com.ft.newguess.setting.AlipayActivity;
import com.ft.newguess.setting.SettingActivity;
import com.alipay.sdk.app.PayTask;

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
public class GiftJobsTest extends AppTestSupport {

	private static int dotColor(LinearLayout dots, int i) {
		// Reads pixel (6, 6) of a dot's bitmap, so selected and unselected dots are told apart by
		// colour without knowing their drawables. This assumes dots larger than 6 by 6.
		return ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap().getPixel(6, 6);
	}

	@Test
	public void presentShowsAdsWithDotsAndTilesOpenTheirLists() throws Exception {
		startBackend();
		PresentActivity present = Robolectric.buildActivity(PresentActivity.class).setup().get();
		ViewPager pager = view(present, R.id.present_vpAd);
		LinearLayout dots = view(present, R.id.present_llDotGroup);
		until(() -> pager.getAdapter() != null);
		// The seed's two gift ads give two pages and one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		int selected = dotColor(dots, 0);
		assertNotEquals(selected, dotColor(dots, 1));
		// The selected colour must move with the page: dot 1 takes it and dot 0 loses it.
		pager.setCurrentItem(1);
		assertEquals(selected, dotColor(dots, 1));
		assertNotEquals(selected, dotColor(dots, 0));
		pager.getChildAt(1).performClick();
		Intent detail = nextStarted(present);
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second ad is expected to point at gift 6.
		assertEquals(6, detail.getIntExtra("giftId", -1));

		GridView tiles = view(present, R.id.gridview);
		for (int position = 0; position < 3; position++) {
			tiles.performItemClick(null, position, position);
			Intent list = nextStarted(present);
			assertEquals(ShowGiftActivity.class.getName(), list.getComponent().getClassName());
			// The first three tiles open ShowGiftActivity, with startFalg, spelt as the screen
			// reads it, set to the tile's position.
			assertEquals(position, list.getIntExtra("startFalg", -1));
		}
		// Tile 3 needs sign-in and starts nothing until then. Tile 4 only shows a coming-soon
		// toast.
		tiles.performItemClick(null, 3, 3);
		assertTrue(toastIs("请先登录"));
		assertEquals(null, nextStarted(present));
		tiles.performItemClick(null, 4, 4);
		assertTrue(toastIs("敬请期待"));
		signIn("shopper");
		tiles.performItemClick(null, 3, 3);
		assertEquals(3, nextStarted(present).getIntExtra("startFalg", -1));
	}

	@Test
	public void presentWithoutAdsShowsOnePlaceholderPage() throws Exception {
		JSONObject seed = Backend.loadSeed();
		// With no ads at all, the pager must still show one placeholder page and one dot.
		seed.put("giftAds", new JSONArray());
		startBackend(seed);
		PresentActivity present = Robolectric.buildActivity(PresentActivity.class).setup().get();
		ViewPager pager = view(present, R.id.present_vpAd);
		until(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((LinearLayout) view(present, R.id.present_llDotGroup)).getChildCount());
	}

	/**
	 * Counts the visible cells of each row, out of three slots, giving for example [3, 1] for four
	 * gifts. On the last row it taps the first cell and checks that a detail screen opens with an
	 * image URL under Backend's img/gift.
	 */
	private int[] shownGifts(int kind) {
		ShowGiftActivity gifts = Robolectric.buildActivity(ShowGiftActivity.class, new Intent().putExtra("startFalg", kind)).setup().get();
		ListView list = view(gifts, R.id.present_gfRealGift);
		until(() -> list.getAdapter() != null);
		int[] cells = new int[list.getAdapter().getCount()];
		for (int row = 0; row < cells.length; row++) {
			View view = list.getAdapter().getView(row, null, list);
			for (int id : new int[] { R.id.shop_item_r1, R.id.shop_item_r2, R.id.shop_item_r3 }) {
				if (view.findViewById(id).getVisibility() == View.VISIBLE) {
					cells[row]++;
				}
			}
			if (row == cells.length - 1) {
				view.findViewById(R.id.shop_item_r1).performClick();
				Intent detail = nextStarted(gifts);
				assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
				assertTrue(detail.getStringExtra("imgUrl").startsWith(backend.url() + "img/gift"));
			}
		}
		return cells;
	}

	@Test
	public void eachKindListsItsGiftsThreeToARow() throws Exception {
		startBackend();
		assertEquals("[3, 1]", java.util.Arrays.toString(shownGifts(0)));
		assertEquals("[3]", java.util.Arrays.toString(shownGifts(1)));
		assertEquals("[2]", java.util.Arrays.toString(shownGifts(2)));
		signIn("exchanger");
		// Kind 3 is only listed after sign-in, as it depends on the user.
		assertEquals("[3]", java.util.Arrays.toString(shownGifts(3)));
	}

	private GiftDetailActivity openGift(int id) {
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("giftId", id).putExtra("imgUrl", backend.url() + "img/gift" + id + ".png")).setup().get();
		// The gift is fetched from the server, so the screen is ready only once the name text has
		// filled in.
		until(() -> text(detail, R.id.present_tvGiftDetailName).length() > 0);
		return detail;
	}

	private void saveAddress(String name, String phone, String address) {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView items = view(setting, R.id.setting_lv);
		// Settings' first item opens the address form, and its three fields are filled before
		// confirming.
		items.performItemClick(null, 0, 0);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.setting_etAddressName)).setText(name);
		((EditText) form.findViewById(R.id.setting_etAddressPhone)).setText(phone);
		((EditText) form.findViewById(R.id.setting_etArea)).setText(address);
		form.findViewById(R.id.setting_btnAddressConfirm).performClick();
	}

	private AlertDialog confirmOrder(GiftDetailActivity detail) {
		view(detail, R.id.present_btnGiftDetailGet).performClick();
		// Tapping the get button opens either the missing-address warning or the order
		// confirmation, so the caller checks which one came back.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answerStatus(GiftDetailActivity detail, String toast) {
		// Resetting the toasts first stops a toast left over from an earlier step from satisfying
		// the wait.
		ShadowToast.reset();
		confirmOrder(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> toastIs(toast));
	}

	@Test
	public void giftDetailCountsAndExchangesToTheSavedAddress() throws Exception {
		startBackend();
		GiftDetailActivity detail = openGift(2);
		assertEquals("蓝牙耳机", text(detail, R.id.present_tvGiftDetailName));
		assertEquals("300", text(detail, R.id.present_tvGiftDetailPoint));
		assertEquals("199.0", text(detail, R.id.present_tvGiftDetailPrice));
		assertEquals("3", text(detail, R.id.present_tvGiftDetailAmount));
		CharSequence content = ((TextView) view(detail, R.id.present_tvGiftDetailGiftContent)).getText();
		// The gift content must keep its link as a clickable URLSpan.
		assertEquals("http://www.gift.example/2", ((Spanned) content).getSpans(0, content.length(), URLSpan.class)[0].getURL());
		view(detail, R.id.present_btnGiftDetailReduce).performClick();
		// Quantity never drops below 1. Four adds from 1 stop at 3, the gift's stock shown as the
		// amount.
		assertEquals("1", text(detail, R.id.present_tvGiftDetailGiftNum));
		for (int i = 0; i < 4; i++) {
			view(detail, R.id.present_btnGiftDetailAdd).performClick();
		}
		assertEquals("3", text(detail, R.id.present_tvGiftDetailGiftNum));

		assertEquals("收货人信息不完整，请到“设置”->“收货地址”中补全", shadowOf(confirmOrder(detail)).getMessage().toString());
		saveAddress("张三", "", "北京");
		// An empty phone number is rejected, so no address is saved.
		assertTrue(toastIs("请填写完整的收货信息"));
		saveAddress("张三", "13800000000", "北京市海淀区");
		assertTrue(toastIs("保存成功"));

		AlertDialog confirm = confirmOrder(detail);
		assertEquals("北京市海淀区", ((EditText) confirm.findViewById(R.id.present_etGetGiftDialogAddress)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The order dialog is filled from the saved address, but a user who is not signed in still
		// only gets the log-in toast.
		until(() -> toastIs("请先登录"));

		signIn("buyer");
		// Three of gift 2 cost 300 × 3 = 900 points. Backend.buy finds stock 3 enough, then
		// reports pointnotenough against the new account's balance.
		answerStatus(detail, "积分不足");
		GiftDetailActivity cup = openGift(1);
		// Add and then two reduces bring the quantity back to 1. One cup takes the stock from 10
		// to 9 and the points from 100 to 50.
		view(cup, R.id.present_btnGiftDetailAdd).performClick();
		view(cup, R.id.present_btnGiftDetailReduce).performClick();
		view(cup, R.id.present_btnGiftDetailReduce).performClick();
		answerStatus(cup, "兑换成功");
		assertEquals("9", text(cup, R.id.present_tvGiftDetailAmount));
		assertEquals("50", app().getCurrentUser().getPoint());
		confirm = confirmOrder(cup);
		((EditText) confirm.findViewById(R.id.present_etGetGiftDialogAddress)).setText("");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> toastIs("收货人信息不完整"));
		// Gift 4 is expected to have ended. Backend.buy returns timeout for that only after the
		// stock and points checks pass.
		answerStatus(openGift(4), "礼品已下架，请留意下次活动");
	}

	@Test
	public void giftDetailStaysUpBeforeItsGiftAndAfterAnOddReply() throws Exception {
		startBackend();
		// While the pool is held, the gift cannot load, so these taps land on a screen without
		// data and must not crash it.
		CountDownLatch release = occupyPool();
		GiftDetailActivity waiting = Robolectric.buildActivity(GiftDetailActivity.class,
				new Intent().putExtra("giftId", 1).putExtra("imgUrl", backend.url() + "img/gift1.png")).setup().get();
		view(waiting, R.id.present_btnGiftDetailAdd).performClick();
		view(waiting, R.id.present_btnGiftDetailReduce).performClick();
		release.countDown();

		signIn("odd");
		saveAddress("李四", "13900000000", "广州");
		GiftDetailActivity detail = openGift(1);
		// A reply that is not JSON must end in the server-not-responding toast.
		answerEveryRequestWith("busy");
		answerStatus(detail, "服务器未响应，请稍后重试");
	}

	@Test
	public void giftOutOfStockCannotBeExchanged() throws Exception {
		startBackend();
		GiftDetailActivity detail = openGift(3);
		ImageView button = view(detail, R.id.present_btnGiftDetailGet);
		// tap is used rather than performClick, because Android's performClick runs the listener
		// even on a view that is not clickable.
		assertTrue(!button.isClickable());
		tap(button);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rechargeCreditsPointsOnlyWhenPaid() throws Exception {
		startBackend();
		signIn("payer");
		AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class).setup().get();
		ListView packages = view(alipay, R.id.setting_lvAlipay);
		assertEquals(3, packages.getAdapter().getCount());
		assertEquals("100金币", ((TextView) packages.getAdapter().getView(0, null, packages).findViewById(R.id.setting_tvAlipayName)).getText().toString());
		packages.performItemClick(null, 0, 0);
		// PayTask reports unpaid by default, so the first package must leave the points at 100.
		until(() -> toastIs("支付未完成"));
		assertEquals("100", app().getCurrentUser().getPoint());
		PayTask.setPaidForTest(true);
		try {
			packages.performItemClick(null, 1, 1);
			// The second package takes 100 to 700.
			until(() -> toastIs("购买成功，当前积分700"));
			assertEquals("700", app().getCurrentUser().getPoint());
		} finally {
			// The flag is static, so it is reset even on failure, keeping later tests unpaid.
			PayTask.setPaidForTest(false);
		}
	}
}
