/*
 * Lets the logged-in user fill in a delivery address and post it to the server. The building is
 * not typed but picked in CollegeActivity, which is started with request code 1; its result fills
 * the building label, the room field and floorId. On send, check() gates the request, setAddr()
 * copies the form into an AddrInfoData, and sendAddr() posts it off the main thread behind a
 * loading dialog, closing the screen only on a success reply.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.CollegeActivity;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.AddrInfoData;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;

public class AddressAddActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private MyApplication appContext;
	private EditText a_name;
	private EditText a_tel;
	private TextView a_dor;
	private EditText a_room;
	private CheckBox a_def;
	private LinearLayout back_layout;
	private TextView head_title;
	private Button send;
	/**
	 * Building id returned by the picker in onActivityResult; it is never shown, stays null until
	 * a building is picked, and check() does not test it.
	 */
	private String floorId;

	protected void onCreate(Bundle savedInstanceState) {
		mContext = AddressAddActivity.this;
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_address_add);
		appContext = (MyApplication) getApplication();
		init();
		head_title.setText(R.string.address_add_title);
	}

	public void init() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		head_title = (TextView) findViewById(R.id.main_head_title);
		back_layout.setOnClickListener(this);
		a_name = (EditText) findViewById(R.id.a_name);
		a_tel = (EditText) findViewById(R.id.a_tel);
		a_dor = (TextView) findViewById(R.id.a_dor);
		a_room = (EditText) findViewById(R.id.a_room);
		a_def = (CheckBox) findViewById(R.id.a_def);
		send = (Button) findViewById(R.id.send_btn);
		send.setOnClickListener(this);
		findViewById(R.id.navigate_room).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the building picker (request code 1) are used; a cancelled pick keeps
		// the earlier values.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			floorId = data.getStringExtra("floorId");
			String floorName = data.getStringExtra("floorName");
			String room = data.getStringExtra("room");
			a_dor.setText(floorName);
			a_room.setText(room);
		}
	}

	/**
	 * True only when name, phone, building and room all hold text; when it is false, the send
	 * button does nothing and shows no message.
	 */
	private boolean check() {
		return !TextUtils.isEmpty(a_name.getText())
				&& !TextUtils.isEmpty(a_tel.getText())
				&& !TextUtils.isEmpty(a_dor.getText())
				&& !TextUtils.isEmpty(a_room.getText());
	}

	/**
	 * The building name fills both dormitory and full address, the room text goes into address,
	 * and the checkbox maps to 1 for default or 0 otherwise.
	 */
	private AddrInfoData setAddr() {
		AddrInfoData adata = new AddrInfoData();
		adata.setUserId(appContext.getLoginUid());
		adata.setUserName(a_name.getText().toString());
		adata.setMobile(a_tel.getText().toString());
		adata.setDormitory(a_dor.getText().toString());
		adata.setFloorId(floorId);
		adata.setFullAddress(a_dor.getText().toString());
		adata.setAddress(a_room.getText().toString());
		adata.setIsDefault(a_def.isChecked() ? 1 : 0);
		adata.setSchoolId(AppConfig.SCHOOLID);
		return adata;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigate_room: {
			Intent intent = new Intent(this, CollegeActivity.class);
			startActivityForResult(intent, 1);
		}
			break;
		case R.id.send_btn:
			if (check()) {
				sendAddr(setAddr());
			}
			break;
		case R.id.back_layout:
			finish();
			break;
		}

	}

	public void sendAddr(final AddrInfoData adata) {
		final Dialog dialog = UIHelper.loadingData(mContext, null);
		// The post runs in doInBackground, while the dialog is shown and dismissed on the UI
		// thread in onPreExecute and onPostExecute.
		new AsyncTask<String, String, String[]>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String[] doInBackground(String... params) {
				try {
					return HttpUserManager.postAddr(appContext, adata);
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception ends here as a null result, which onPostExecute reports as a
				// connection failure.
				return null;
			}

			@Override
			protected void onPostExecute(String[] result) {
				dialog.dismiss();
				// A reply counts as success only when its first element is "success"; the second
				// is then the toast text. For example, {"success", msg} toasts msg and closes the
				// screen, while null or another first element shows the no-network message.
				if (result != null && result.length > 0
						&& result[0].equals("success")) {
					UIHelper.ToastMessage(mContext, result[1]);
					finish();
				} else {
					UIHelper.ToastMessage(mContext,
							R.string.network_not_connected);
				}
			};
		}.execute();
	}
}
