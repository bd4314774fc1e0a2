package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.AddressListAdapter;
import com.torvonor.campusshopping.bean.AddrInfoData;
import com.torvonor.campusshopping.bean.AddrListInfo;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;

/**
 * 我的收货地址列表，右上角按钮新增地址
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_layout;
	private TextView head_title;
	private ImageButton top_set;
	private Context context = this;
	private MyApplication appContext;
	private ListView address_list;
	private AddrInfoData[] data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressl);
		appContext = (MyApplication) getApplication();

		headset();
		address_list = (ListView) findViewById(R.id.address_list);
		loadingData();
	}

	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.address_title);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
		top_set = (ImageButton) findViewById(R.id.top_set);
		top_set.setVisibility(View.VISIBLE);
		top_set.setImageResource(R.drawable.address_add_btn);
		top_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.top_set:
			Intent intent = new Intent(context, AddressAddActivity.class);
			startActivityForResult(intent, AppConfig.ACTIVITY_NEW_ADDR_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 新增地址界面关闭后刷新列表
		if (requestCode == AppConfig.ACTIVITY_NEW_ADDR_CODE) {
			loadingData();
		}
	}

	/**
	 * 加载地址列表
	 */
	public void loadingData() {
		final Dialog dialog = UIHelper.loadingData(context, null);
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					AddrListInfo info = HttpUserManager.getAddress(appContext,
							appContext.getLoginUid());
					data = info.getData();
					return "ok";
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if ("ok".equals(result)) {
					if (data == null) {
						data = new AddrInfoData[0];
					}
					address_list.setAdapter(new AddressListAdapter(context, data));
				} else {
					UIHelper.ToastMessage(appContext, R.string.network_not_connected);
				}
			}
		};
		task.execute();
	}
}
