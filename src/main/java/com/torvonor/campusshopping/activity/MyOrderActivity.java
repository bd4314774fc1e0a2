/*
 * Lists the user's orders, filtered by the SearchKey from the launching intent (0 to 3), which
 * also picks the header title. Each time the screen resumes, loadingData fetches orders for the
 * logged-in uid in the background behind a loading dialog and stores them in data. On success,
 * setShopGoods puts a new adapter on the list; on failure, a toast appears and the current list
 * stays.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.MyOrderShopAdapter;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.MyOrderHttpInfo;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_layout;
	private TextView head_title;
	private Context context = this;
	private MyApplication appContext;
	private ListView address_list;
	/**
	 * Written by the background fetch and read by setShopGoods on the UI thread afterwards. It
	 * stays null until the first successful load.
	 */
	private MyOrderData[] data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressl);
		appContext = (MyApplication) getApplication();

		headset();
		init();
	}

	private int getOrderSearchKey() {
		// When the extra is missing, the key is 0, which gives the general "my orders" title and
		// query key 0.
		return getIntent().getIntExtra("SearchKey", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first start, so changes made on screens opened
		// from here show on return.
		loadingData();
	}

	public void headset() {

		head_title = (TextView) findViewById(R.id.main_head_title);

		int searchKey = getOrderSearchKey();
		// Keys 1, 2 and 3 get the waiting, sending and finished titles; 0 or any other value gets
		// the general title.
		if (searchKey == 1) {
			head_title.setText(R.string.order_waiting_my_title);
		} else if (searchKey == 2) {
			head_title.setText(R.string.order_sending_my_title);
		} else if (searchKey == 3) {
			head_title.setText(R.string.order_finish_my_title);
		} else {
			head_title.setText(R.string.order_my_title);
		}
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);

	}

	public void init() {
		address_list = (ListView) findViewById(R.id.address_list);
	}

	private void setShopGoods() {
		// An empty result empties the list.
		if (data != null) {
			MyOrderShopAdapter als = new MyOrderShopAdapter(context, data,
					address_list);
			address_list.setAdapter(als);
			address_list.setDividerHeight(20);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.top_set:
			Intent intent = new Intent(context, AddressAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 加载订单数据
	 */
	public void loadingData() {
		// The dialog is shown in onPreExecute and dismissed in onPostExecute on both success and
		// failure.
		final Dialog dialog = UIHelper.loadingData(context, null);
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					int searchKey = getOrderSearchKey();

					MyOrderHttpInfo orderInfo = HttpUserManager.getMyOrder(
							appContext,
							appContext.getLoginUid(), searchKey);
					// A null orderInfo throws here; the catch below turns that into a null result
					// and the failure toast.
					data = orderInfo.getData();
					return "ok";
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				// On failure, only the toast appears and the previously shown list stays.
				if ("ok".equals(result)) {
					setShopGoods();
				} else {
					UIHelper.ToastMessage(appContext,
							R.string.msg_load_order_failed);
				}
			}
		};
		task.execute();
	}
};
