/*
 * Settings screen with a single entry that opens a delivery-address dialog. The dialog checks all
 * three fields and serialises a Customer with Java object serialisation. It Base64-encodes the
 * bytes and stores them in the application's shared preferences, replacing any earlier value. Back
 * presses go through UIUtil's double-press exit check.
 */
package com.ft.newguess.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ft.newguess.ApplicationForNewGuess;
import com.ft.newguess.R;
import com.ft.newguess.entity.Customer;
import com.ft.newguess.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * 设置：收货地址
 */
public class SettingActivity extends Activity {

	private ApplicationForNewGuess app;
	/**
	 * Every tap opens the address form, since the click position is not checked.
	 */
	private String[] items = { "收货地址" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		app = (ApplicationForNewGuess) getApplication();
		new UIUtil().setTopBar(this, "设置", true, true);
		ListView lv = (ListView) findViewById(R.id.setting_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_item, R.id.setting_tvText, items));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDeliveryAddress();
			}
		});
	}

	/**
	 * 收货地址表单：确定后以Java序列化的Base64存入偏好设置"customer"，GiftDetailActivity从那里读取
	 */
	private void showDeliveryAddress() {
		View view = View.inflate(this, R.layout.setting_delivery_address, null);
		final EditText etName = (EditText) view.findViewById(R.id.setting_etAddressName);
		final EditText etPhone = (EditText) view.findViewById(R.id.setting_etAddressPhone);
		final EditText etAddress = (EditText) view.findViewById(R.id.setting_etArea);
		// The confirm button is wired by hand rather than through the builder's buttons, so the
		// dialog stays open when validation fails.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("收货地址").setView(view).create();
		view.findViewById(R.id.setting_btnAddressConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				String phone = etPhone.getText().toString().trim();
				String address = etAddress.getText().toString().trim();
				// Input is trimmed first, so fields holding only spaces count as empty.
				if (name.length() == 0 || phone.length() == 0 || address.length() == 0) {
					Toast.makeText(SettingActivity.this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(baos);
					oos.writeObject(new Customer(name, phone, address));
					// Closing flushes the object stream's buffered data into baos before its bytes
					// are taken.
					oos.close();
					// commit writes synchronously under the "customer" key, overwriting any
					// previous entry.
					app.getPref().edit().putString("customer", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).commit();
				} catch (Exception e) {
					// A failure is rethrown unchecked, so the success toast and dismiss are
					// skipped.
					throw new RuntimeException(e);
				}
				Toast.makeText(SettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the helper reports the key as handled, the event is consumed; otherwise default key
		// handling runs.
		return UIUtil.doubleBackIsExit(keyCode, event, this) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
