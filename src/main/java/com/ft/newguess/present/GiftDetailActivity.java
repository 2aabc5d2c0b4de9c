/*
 * Shows one gift's details and lets the user exchange points for it. onCreate builds the views,
 * then runs a pool task that fetches the gift whose id came in the intent. The exchange button
 * runs a second task that places the order. Both tasks report to the handler through a Message:
 * what 0 carries a parsed Gift, 1 the order reply text, and -1 a failure. The gift field stays
 * null until a successful fetch fills it, and the quantity buttons ignore clicks until then.
 */
package com.ft.newguess.present;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.Customer;
import com.ft.newguess.entity.Gift;
import com.ft.newguess.utils.BitmapUtil;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.ft.newguess.utils.UrlParse;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GiftDetailActivity extends Activity {

	private ApplicationForNewGuess app;
	private ImageView giftImage;
	private ImageView btn;
	private TextView tvName;
	private TextView tvPoint;
	private TextView tvPrice;
	private TextView tvAmout;
	private TextView tvNum;
	private TextView tvContent;
	private Button btnReduce;
	private Button btnAdd;
	private LinearLayout loading;
	private Gift gift;
	/**
	 * Built with the no-argument constructor while the activity is created, so messages are
	 * handled on the main thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every reply ends the loading, a failed one too.
			loading.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			// An exception in either task, or an order request that returned no entity.
			case -1:
				Toast.makeText(GiftDetailActivity.this, "服务器未响应，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				// obj is null when the fetch got no entity, because Message.obtain leaves what at
				// 0; nothing is shown in that case.
				if (msg.obj != null) {
					gift = (Gift) msg.obj;
					tvName.setText(gift.getName());
					tvPoint.setText(gift.getPoint() + "");
					tvPrice.setText(gift.getPrice() + "");
					tvAmout.setText(gift.getSurpluscount() + "");
					tvContent.setText(parse.parseWeibo(gift.getContent()));
					tvContent.setMovementMethod(LinkMovementMethod.getInstance());
					// At zero or below, the exchange button stops taking clicks and turns gray.
					// The -1 used when surpluscount is missing also ends up here.
					if (gift.getSurpluscount() <= 0) {
						btn.setClickable(false);
						btn.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.shop_exchange_button_gray));
					}
				}
				break;
			case 1:
				try {
					// obj is null when the activity was opened without a giftId, which the fetch
					// task reports as what 1 with no text; then nothing is shown.
					if (msg.obj != null) {
						String responseText = (String) msg.obj;
						JSONObject obj = new JSONObject(responseText);
						String status = obj.getString("status");
						if ("customererror".equals(status)) {
							Toast.makeText(GiftDetailActivity.this, "收货人信息不完整",
									Toast.LENGTH_SHORT).show();
						} else if ("pointnotenough".equals(status)) {
							Toast.makeText(GiftDetailActivity.this, "积分不足", Toast.LENGTH_SHORT)
									.show();
						} else if ("giftcountnotenough".equals(status)) {
							Toast.makeText(GiftDetailActivity.this, "礼品已售罄", Toast.LENGTH_SHORT)
									.show();
						} else if ("timeout".equals(status)) {
							Toast.makeText(GiftDetailActivity.this, "礼品已下架，请留意下次活动",
									Toast.LENGTH_SHORT).show();
						} else if ("buyfailed".equals(status)) {
							Toast.makeText(GiftDetailActivity.this, "兑换失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
						} else if ("buysuccess".equals(status)) {
							Toast.makeText(GiftDetailActivity.this, "兑换成功", Toast.LENGTH_SHORT)
									.show();
							// Stock is reduced locally by the count field, the value last set by
							// the quantity buttons (1 if they were never pressed). For example, 10
							// shown and count 3 gives 7.
							tvAmout.setText(""
									+ (Integer.parseInt(tvAmout.getText()
											.toString()) - count));
							// The server's totalpoint replaces the current user's points; a reply
							// without it throws and shows the no-response toast.
							app.getCurrentUser().setPoint(obj.getString("totalpoint"));
						}
					}
				} catch (Exception e) {
					// A reply that is not the expected JSON is reported like no reply.
					e.printStackTrace();
					Toast.makeText(GiftDetailActivity.this, "服务器未响应，请稍后重试", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Quantity chosen with the +/- buttons; starts at 1 and is kept within 1..surpluscount by
	 * their clamping.
	 */
	int count=1;
	private void setupView() {
		giftImage = (ImageView) findViewById(R.id.present_ivGiftDetailImage);
		btn = (ImageView) findViewById(R.id.present_btnGiftDetailGet);
		tvName = (TextView) findViewById(R.id.present_tvGiftDetailName);
		tvPoint = (TextView) findViewById(R.id.present_tvGiftDetailPoint);
		tvPrice = (TextView) findViewById(R.id.present_tvGiftDetailPrice);
		tvAmout = (TextView) findViewById(R.id.present_tvGiftDetailAmount);
		tvNum = (TextView) findViewById(R.id.present_tvGiftDetailGiftNum);
		btnReduce = (Button) findViewById(R.id.present_btnGiftDetailReduce);
		btnAdd = (Button) findViewById(R.id.present_btnGiftDetailAdd);
		tvContent = (TextView) findViewById(R.id.present_tvGiftDetailGiftContent);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		// Looks only in the shared LRU bitmap cache, under a key built from zero width, zero
		// height and the intent's URL. On a miss the launcher icon stays; no download starts here.
		String cacheKey = "#W" + 0 + "#H" + 0 + imgUrl;
		Bitmap bm = BitmapUtil.getLruCache().get(cacheKey);
		if (bm != null) {
			giftImage.setImageBitmap(bm);
		} else {
			giftImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
		}
		btnReduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored at zero stock, and before the gift is loaded. The new value is
				// clamped to 1..surpluscount. For example, with 3 in stock and 3 shown, + gives 4,
				// which is cut back to 3.
				if (gift == null || gift.getSurpluscount() == 0) {
					return;
				} else {
					count = Integer.parseInt(tvNum.getText().toString()) - 1;
					if (count < 1) {
						count = 1;
						tvNum.setText("1");
					} else if (count > gift.getSurpluscount()) {
						count = gift.getSurpluscount();
						tvNum.setText(count + "");
					} else {
						tvNum.setText(count + "");
					}
				}
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gift == null || gift.getSurpluscount() == 0) {
					return;
				} else {
					count = Integer.parseInt(tvNum.getText().toString()) + 1;
					if (count < 1) {
						tvNum.setText("1");
					} else if (count > gift.getSurpluscount()) {
						count = gift.getSurpluscount();
						tvNum.setText(count + "");
					} else {
						tvNum.setText(count + "");
					}
				}
			}
		});
		// Shows a confirmation dialog filled from the saved delivery details, or, when none are
		// saved, a plain message asking to complete them.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					Customer customer = getCustomerFromPref();
					View view = LayoutInflater.from(GiftDetailActivity.this)
							.inflate(R.layout.present_getgiftdialog, null);
					final EditText etUsername = (EditText) view
							.findViewById(R.id.present_etGetGiftDialogUsername);
					final EditText etPhone = (EditText) view
							.findViewById(R.id.present_etGetGiftDialogPhone);
					final EditText etAddress = (EditText) view
							.findViewById(R.id.present_etGetGiftDialogAddress);
					final EditText etRemark = (EditText) view
							.findViewById(R.id.present_etGetGiftDialogRemark);
					AlertDialog dialog;
					if (customer != null) {
						etUsername.setText(customer.getName());
						etPhone.setText(customer.getMobile());
						etAddress.setText(customer.getAddress());
						etRemark.setText("如需修改地址，请到“设置”中修改并保存。");
						dialog = new AlertDialog.Builder(GiftDetailActivity.this)
								.setTitle("确认收货信息").setView(view)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (!app.isLogin()) {
													Toast.makeText(
															GiftDetailActivity.this,
															"请先登录", Toast.LENGTH_SHORT).show();
												} else {
													// Only the address edit is sent: the order task
													// reads name and phone from preferences again, and
													// the quantity is parsed from the number shown.
													app.getPool()
															.execute(
																	app.getThreadFactory()
																			.newThread(
																					new GetGiftThread(
																							gift,
																							etAddress
																									.getText()
																									.toString(),
																							Integer.parseInt(tvNum
																									.getText()
																									.toString()))));
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
					} else {
						dialog = new AlertDialog.Builder(GiftDetailActivity.this)
								.setMessage(
										"收货人信息不完整，请到“设置”->“收货地址”中补全").create();
					}
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as unreadable saved customer data, is rethrown unchecked
					// and is not handled here.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * The preference holds a Base64 string of a Java-serialized Customer. A missing or empty entry
	 * gives null; bad Base64, a broken stream or a different class throws.
	 */
	private Customer getCustomerFromPref() throws Exception {
		String info = app.getPref().getString("customer", "");
		Customer customer;
		if (info == null || "".equals(info)) {
			customer = null;
		} else {
			byte[] datas = Base64.decode(info, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(datas);
			ObjectInputStream ois = new ObjectInputStream(bais);
			customer = (Customer) ois.readObject();
		}
		return customer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_gift_detail);
		parse =new UrlParse();
		app = (ApplicationForNewGuess) getApplication();
		System.out.println("我进入了礼品详细界面");
		new UIUtil().setTopBar(this, "礼品详情", false, true)
				.setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
					@Override
					public void onTopRightClick(View v) {

					}

					@Override
					public void onTopLeftClick() {
						finish();
					}
				});
		setupView();
		// Shown before the fetch starts and hidden by the handler on whatever reply arrives.
		loading = (LinearLayout) findViewById(R.id.home_loading);
		loading.setVisibility(View.VISIBLE);
		// A missing giftId extra becomes -1, which the task answers without making a request.
		app.getPool().execute(
				app.getThreadFactory().newThread(
						new ShowGiftInfoThread(getIntent().getIntExtra(
								"giftId", -1))));
	}

	/**
	 * Fetches one gift by id on a pool thread and parses the JSON reply into a Gift.
	 */
	private class ShowGiftInfoThread implements Runnable {
		private int giftId;

		public ShowGiftInfoThread(int giftId) {
			this.giftId = giftId;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				// No id was passed: no request is made, and what 1 is sent with no text.
				if (giftId != -1) {
					params.add(new BasicNameValuePair("giftId", String
							.valueOf(giftId)));
					HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST
							+ "interface/gift/showGiftById.do", params, 1);
					if (entity != null) {
						String responseText = EntityUtils.toString(entity);
						Log.i("info", responseText);
						JSONObject obj = new JSONObject(responseText);
						Gift gift = new Gift();
						gift.setSalecount(obj.optInt("salecount", -1));
						// A missing giftinfo object makes the next call throw, which is reported
						// as what -1. Other missing fields fall back to -1, "***" or an empty
						// string.
						JSONObject giftInfo = obj.optJSONObject("giftinfo");
						gift.setId(giftInfo.optInt("id", -1));
						gift.setName(giftInfo.optString("name", "***"));
						gift.setPoint(giftInfo.optInt("point", -1));
						gift.setSurpluscount(giftInfo
								.optInt("surpluscount", -1));
						gift.setContent(giftInfo.optString("content", "***"));
						gift.setPrice(giftInfo.optDouble("price", -1));
						gift.setStarttime(giftInfo.optString("starttime", ""));
						gift.setEndtime(giftInfo.optString("endtime", ""));
						// special must be present and non-empty, or the fetch fails. Only a
						// leading 't' or 'f' sets the flag; any other letter leaves the Gift's
						// default.
						char c = giftInfo.getString("special").charAt(0);
						if (c == 't') {
							gift.setIsSpecial(ConstantS.CHAR_TRUE);
						} else if (c == 'f') {
							gift.setIsSpecial(ConstantS.CHAR_FALSE);
						}
						msg.what = 0;
						msg.obj = gift;
					}
				} else {
					msg.what = 1;
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			// Sent on every path, so the handler always hides the loading view.
			handler.sendMessage(msg);
		}

	}

	/**
	 * Orders count units of the gift on a pool thread. The customer is read in the constructor, on
	 * the thread that creates the task, and a read error there is rethrown unchecked.
	 */
	private class GetGiftThread implements Runnable {
		private Gift gift;
		private Customer customer;
		private String address;
		private int count;

		public GetGiftThread(Gift gift, String address, int count) {
			try {
				this.gift = gift;
				this.customer = getCustomerFromPref();
				this.address = address;
				this.count = count;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", app.getCurrentUser()
						.getId() + ""));
				params.add(new BasicNameValuePair("giftId", gift.getId() + ""));
				params.add(new BasicNameValuePair("count", count + ""));
				params.add(new BasicNameValuePair("name", customer.getName()));
				params.add(new BasicNameValuePair("cellphone", customer
						.getMobile()));
				params.add(new BasicNameValuePair("address", address));
				HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST
						+ "interface/order/buynow.do", params, 1);
				// The reply text is passed on as is; the handler parses its status.
				if (entity != null) {
					String responseText = EntityUtils.toString(entity);
					Log.i("info", responseText);
					msg.what = 1;
					msg.obj = responseText;
				} else {
					msg.what = -1;
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the analytics agent records when this page is in the foreground.
		MobclickAgent.onResume(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Set in onCreate before the fetch starts. The handler uses it to convert gift content, and
	 * links in the result are made clickable through LinkMovementMethod.
	 */
	UrlParse parse;

}
