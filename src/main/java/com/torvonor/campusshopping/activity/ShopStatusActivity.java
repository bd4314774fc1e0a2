/*
 * Lets the user switch a shop's open status between five radio buttons. The "status" intent extra,
 * counted from 1, preselects the matching button. Picking a different button calls changeStatus,
 * which shows a loading dialog, sends the new status from a worker thread and hands the reply to a
 * UI-thread Handler. On success the Handler writes the new status into the ShopInfo cached in the
 * application and closes the screen.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.bean.ShopInfoData;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopStatusActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext = this;
	private MyApplication appContext = null;
	private LinearLayout back_layout;
	private TextView head_title;
	private RadioGroup status_group;
	/**
	 * Status at launch, 1 to 5 in button order. It is never updated after a change, so later
	 * comparisons are against this first value.
	 */
	private int checkStatus;
	private String shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_shopstatus);
		appContext = (MyApplication) getApplication();
		headset();
		init();
	}

	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.extra_shopstatus);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
	}

	public void init() {
		checkStatus = getIntent().getIntExtra("status", 0);
		shopid = getIntent().getStringExtra("shopid");
		// The radio child index is the status minus one, e.g. status 3 checks the third button.
		status_group = (RadioGroup) findViewById(R.id.status_group);
		((RadioButton) status_group.getChildAt(checkStatus - 1)).setChecked(true);

		status_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int s_id = 0;
						// Maps the five button ids to statuses 1 to 5. Any other id leaves 0.
						switch (checkedId) {
						case R.id.r_1_btn:
							s_id = 1;
							break;
						case R.id.r_2_btn:
							s_id = 2;
							break;
						case R.id.r_3_btn:
							s_id = 3;
							break;
						case R.id.r_4_btn:
							s_id = 4;
							break;
						case R.id.r_5_btn:
							s_id = 5;
							break;
						default:
							break;
						}
						if (s_id != checkStatus) {
							changeStatus(s_id);
						}
					}
				});
	}

	private ShopInfoData getShopInfoData(ShopInfo info) {
		if (info != null && info.getData() != null) {
			if (info.getData().size() > 0) {
				return info.getData().get(0);
			}
		}
		return null;
	}

	/**
	 * The request uses appContext.getShopId(), not the shopid intent extra.
	 */
	private void changeStatus(final int status) {
		final Dialog dialog = UIHelper.loadingData(mContext, null);
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// On success, the first cached ShopInfoData gets the new status. It is put back as
				// a one-element list, so any other cached entries are replaced.
				if (msg.what == 1) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
					ShopInfo shopInfoResult = appContext.getShopinfo();
					ShopInfoData shopInfo = getShopInfoData(shopInfoResult);
					System.out.println(status + "**");
					shopInfo.setOpenStatus(status);
					List<ShopInfoData> sd = new ArrayList<ShopInfoData>();
					sd.add(shopInfo);
					shopInfoResult.setData(sd);
					appContext.setShopinfo(shopInfoResult);
					finish();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String) msg.obj);
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(mContext);
				}
			}
		};
		dialog.show();
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					ShopInfo statusInfo = HttpShopManager.shopStatus(
							appContext, appContext.getShopId(), status);

					if (statusInfo != null
							&& statusInfo.getStatus().equals("success")) {
						msg.what = 1;
						msg.obj = statusInfo.getMessage();
					} else if (statusInfo != null) {
						appContext.cleanLoginInfo();
						msg.what = 0;
						msg.obj = statusInfo.getMessage();
					} else {
						// what keeps its default of 0 here, so the Handler shows this generic
						// error text as a toast.
						msg.obj = getString(R.string.http_exception_error);
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					// Other exceptions are wrapped as a network AppException, so the Handler's
					// cast to AppException holds for every -1 message.
					msg.obj = AppException.network(e);
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
