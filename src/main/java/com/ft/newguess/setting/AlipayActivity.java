/*
 * Lists three coin packages and, on a tap, runs a task from the application's pool. The task pays
 * through the Alipay SDK and, only after a successful payment, asks the server to credit the
 * coins. It posts one Message to the handler, which updates the stored user and shows a toast on
 * the main thread. The points and prices arrays are parallel: index i of one matches index i of
 * the other, and both the adapter and the task rely on that.
 */
package com.ft.newguess.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.utils.ConstantS;
import com.ft.newguess.utils.HttpUtil;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 充值：用支付宝购买积分，支付成功后由服务器加上积分
 */
public class AlipayActivity extends Activity {

	private ApplicationForNewGuess app;
	/**
	 * Parallel to prices, so position 1 sells 600 coins for the second price label.
	 */
	private int[] points = { 100, 600, 1500 };
	private String[] prices = { "1元", "5元", "10元" };

	/**
	 * Message codes: 0 is success, with obj holding the new total; 1 means payment was not
	 * completed; -1, or anything else, means failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The server's new total replaces the user's balance, converted to a string.
				app.getCurrentUser().setPoint(msg.obj + "");
				Toast.makeText(AlipayActivity.this, "购买成功，当前积分" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(AlipayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(AlipayActivity.this, "购买失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_alipay);
		app = (ApplicationForNewGuess) getApplication();
		new UIUtil().setTopBar(this, "购买积分", false, true).setOnTopViewClickListener(new UIUtil.OnTopViewClickListener() {
			@Override
			public void onTopRightClick(View v) {
			}

			@Override
			public void onTopLeftClick() {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.setting_lvAlipay);
		lv.setAdapter(new AlipayAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				app.getPool().execute(new BuyPointThread(position));
			}
		});
	}

	/**
	 * 先向支付宝付款，只有付款成功（resultStatus 9000）才向服务器购买积分
	 */
	private class BuyPointThread implements Runnable {
		private int position;

		BuyPointThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				String order = "subject=\"" + points[position] + "金币\"&total_fee=\"" + prices[position] + "\"";
				// pay returns its result string directly, so this thread waits for the payment
				// flow; that is why it runs in the pool.
				String result = new PayTask(AlipayActivity.this).pay(order, true);
				// Any status other than 9000, such as a cancel, becomes code 1 and the server is
				// never contacted.
				if (!result.contains("resultStatus={9000}")) {
					msg.what = 1;
				} else {
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", app.getCurrentUser().getId() + ""));
					params.add(new BasicNameValuePair("point", points[position] + ""));
					// Method 2 sends a form POST. On a non-200 reply HttpUtil returns null,
					// EntityUtils then throws, and the catch turns that into -1.
					HttpEntity entity = HttpUtil.getEntity(ConstantS.SERVER_HOST + "interface/useroperate/buypoint.do", params, 2);
					JSONObject obj = new JSONObject(EntityUtils.toString(entity));
					// optString gives an empty string when status is absent, so a missing field
					// counts as failure.
					if ("getsuccess".equals(obj.optString("status"))) {
						msg.what = 0;
						// getInt throws if totalpoint is missing or not numeric, which also ends
						// in -1.
						msg.obj = obj.getInt("totalpoint");
					} else {
						msg.what = -1;
					}
				}
			} catch (Exception e) {
				msg.what = -1;
				e.printStackTrace();
			}
			// Every branch sets what before this point, so exactly one message is sent per task.
			handler.sendMessage(msg);
		}
	}

	private class AlipayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows points, so prices needs at least as many entries.
			return points.length;
		}

		@Override
		public Object getItem(int position) {
			return points[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, but the three texts are looked up and filled from the
				// parallel arrays on every call.
				convertView = LayoutInflater.from(AlipayActivity.this).inflate(R.layout.setting_alipay_item, null);
			}
			((TextView) convertView.findViewById(R.id.setting_tvAlipayName)).setText(points[position] + "金币");
			((TextView) convertView.findViewById(R.id.setting_tvAlipayPrice)).setText(prices[position]);
			((TextView) convertView.findViewById(R.id.setting_tvAlipayContent)).setText("花" + prices[position] + "购买" + points[position] + "金币");
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
