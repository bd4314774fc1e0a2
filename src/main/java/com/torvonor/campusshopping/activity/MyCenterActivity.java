/*
 * Shows the signed-in user's personal center: name and portrait, rows that open orders, favorites,
 * addresses, settings, points web pages and the update check, plus badges counting orders waiting
 * and orders sending. onCreate wires the views, registers for login broadcasts, fills in user info
 * if logged in, then fetches the order counts. Counts are fetched again on every resume and
 * whenever a launched activity returns. The counts live in orderNumberInfo: the background fetch
 * writes it through setOrderNumber, and updateOrderNumberDisplay reads it on the UI thread. Login
 * broadcasts refill or clear the user info, then reset and reload the counts.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.AppManager;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.UpdateManager;
import com.torvonor.campusshopping.bean.OrderNumberInfo;
import com.torvonor.campusshopping.bean.OrderNumberParser;
import com.torvonor.campusshopping.bean.UserBean;
import com.torvonor.campusshopping.broadcast.LoginBroadcast;
import com.torvonor.campusshopping.broadcast.OnLoginChangeListener;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.ImageUtils;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.util.URLs;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener,
		OnLoginChangeListener {
	private TextView head_title;
	private MyApplication appContext;
	private LinearLayout back_layout;
	/**
	 * The activity itself, used as the Context for intents, toasts and broadcast registration.
	 */
	private Context mContext = this;

	// 我的信息
	private RelativeLayout my_information;
	private ImageView my_photo;// 我的头像
	private TextView my_name;// 我的名字
	// 订单
	private RelativeLayout order1;
	private RelativeLayout order2;
	private RelativeLayout order3;
	// 收藏
	private RelativeLayout collect_goods;// 收藏商品
	private RelativeLayout collect_shop;// 收藏店铺
	private RelativeLayout address_layout;// 我的地址
	private ImageButton top_set;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it hands login changes to
	 * onLoginChange.
	 */
	private LoginBroadcast receiver = new LoginBroadcast();
	/**
	 * Null means no counts are known, so updateOrderNumberDisplay leaves both badges hidden.
	 */
	private OrderNumberInfo orderNumberInfo;// 订单数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.frame_infomation);
		appContext = (MyApplication) getApplication();

		// headset and init must run before IsLogin, because setMyInformation writes into my_name
		// and my_photo, which init looks up.
		headset();
		init();
		UIHelper.registerLoginBroadcast(mContext, receiver);

		IsLogin();

		// 加载用户订单数量
		setOrderNumber(null);
		updateOrderNumberDisplay();
		loadOrderNumber();
	}

	/**
	 * 判断是否登录状态
	 */
	public void IsLogin() {
		// When not logged in, the user is sent to login and the personal info stays empty.
		// onCreate still goes on to request order counts.
		if (!appContext.isLogin()) {
			UIHelper.redirectToLogin(mContext);
			return;
		}

		setMyInformation();
		// 个人信息的赋值
	}

	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.footer_information);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		// The back button is hidden here, so leaving the screen goes through the back key handling
		// in onKeyDown.
		back_layout.setVisibility(View.GONE);

		top_set = (ImageButton) findViewById(R.id.top_set);
		top_set.setVisibility(View.VISIBLE);
		top_set.setImageResource(R.drawable.icon_my_setting);
		top_set.setOnClickListener(this);
	}

	public void init() {
		// 我的个人信息的模块
		my_information = (RelativeLayout) findViewById(R.id.my_information_layout);
		my_information.setOnClickListener(this);
		my_photo = (ImageView) findViewById(R.id.my_photo_image);// 我的头像
		my_name = (TextView) findViewById(R.id.my_name);// 我的名字
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		address_layout.setOnClickListener(this);

		collect_goods = (RelativeLayout) findViewById(R.id.collect_g_layout);
		collect_goods.setOnClickListener(this);
		collect_shop = (RelativeLayout) findViewById(R.id.collect_s_layout);
		collect_shop.setOnClickListener(this);
		// 订单模块

		order1 = (RelativeLayout) findViewById(R.id.order_layout_1);
		order1.setOnClickListener(this);
		order2 = (RelativeLayout) findViewById(R.id.order_layout_2);
		order2.setOnClickListener(this);
		order3 = (RelativeLayout) findViewById(R.id.order_layout_3);
		order3.setOnClickListener(this);
		// This row has no field because only its click listener is needed.
		findViewById(R.id.order_layout_4).setOnClickListener(this);

		findViewById(R.id.collect_check_new_version).setOnClickListener(this);

		// 我的抽奖积分
		findViewById(R.id.point_query).setOnClickListener(this);
		findViewById(R.id.point_zp).setOnClickListener(this);
		findViewById(R.id.point_ggl).setOnClickListener(this);
	}

	/**
	 * 登录设置个人信息
	 */
	public void setMyInformation() {
		// The name comes from the stored login info, while the portrait comes from a fixed
		// AppConfig path rather than from the user bean.
		UserBean data = appContext.getLoginInfo();
		my_name.setText(data.getUserName());
		// 头像路径设置
		String filePath = AppConfig.SAVE_PORTRAIT_PATH;
		if (filePath != null)
			my_photo.setImageBitmap(ImageUtils.getBitmapByPath(filePath));
	}

	/**
	 * 未登录清空个人信息
	 */
	public void setOutMyInformation() {
		// Runs on a logout broadcast. It blanks the name and portrait, but the rows keep their
		// click listeners.
		my_name.setText("");
		my_photo.setImageBitmap(null);
	}

	@Override
	protected void onDestroy() {
		UIHelper.unregisterReceiver(mContext, receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadOrderNumber();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_set:
			Intent intent = new Intent(mContext, SetActivity.class);
			startActivity(intent);
			break;
		case R.id.my_information_layout:
			intent = new Intent(mContext, UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.address_layout:
			intent = new Intent(mContext, AddressActivity.class);
			// Request code 2001 covers addresses and orders, and 7001 covers the web pages.
			// onActivityResult ignores both codes and results and reloads counts after any return.
			startActivityForResult(intent, 2001);
			break;
		// All four order rows open the same list screen. SearchKey 0 to 3 picks its title and
		// query filter, and "type" carries the id of the clicked view.
		case R.id.order_layout_1: {
			intent = new Intent(mContext, MyOrderActivity.class);
			intent.putExtra("type", v.getId());
			intent.putExtra("SearchKey", 0);
			startActivityForResult(intent, 2001);
			break;
		}
		case R.id.order_layout_2:
			intent = new Intent(mContext, MyOrderActivity.class);
			intent.putExtra("type", v.getId());
			intent.putExtra("SearchKey", 1);
			startActivityForResult(intent, 2001);

			break;
		case R.id.order_layout_3:
			intent = new Intent(mContext, MyOrderActivity.class);
			intent.putExtra("type", v.getId());
			intent.putExtra("SearchKey", 2);
			startActivityForResult(intent, 2001);
			break;
		case R.id.order_layout_4:
			intent = new Intent(mContext, MyOrderActivity.class);
			intent.putExtra("type", v.getId());
			intent.putExtra("SearchKey", 3);
			startActivityForResult(intent, 2001);
			break;
		case R.id.collect_g_layout:
			intent = new Intent(mContext, CollectActivity.class);
			// The same favorites screen shows goods with type 0 and shops with type 1.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.collect_s_layout:
			intent = new Intent(mContext, CollectActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.point_query:
			intent = new Intent(mContext, TodayWebViewActivity.class);
			// getUrl puts the path after the WAP host returned by URLs.
			intent.putExtra("url", getUrl("/webapp/lottery/indexpoint"));
			startActivityForResult(intent, 7001);
			break;
		case R.id.point_zp:
			intent = new Intent(mContext, TodayWebViewActivity.class);
			intent.putExtra("url", getUrl("/webapp/lottery/indexzhuan"));
			startActivityForResult(intent, 7001);
			break;
		case R.id.point_ggl:
			intent = new Intent(mContext, TodayWebViewActivity.class);
			intent.putExtra("url", getUrl("/webapp/lottery/indexggl"));
			startActivityForResult(intent, 7001);
			break;
		case R.id.collect_check_new_version:
			UpdateManager.getUpdateManager().checkAppUpdate(this, true);
			break;
		default:
			break;
		}
	}

	private String getUrl(String path) {
		return URLs.getWAPHostUrl(this, path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity triggers a count reload, whatever its request or result code, so
		// the badges reflect orders changed on the order screens.
		loadOrderNumber();
	}

	private long keyTime;

	// 监听退出键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, with keyTime 0, a press at 10000 ms is over 2000 ms later, so it
			// records 10000 and shows the toast. A second press at 11500 ms is only 1500 ms later,
			// so the app exits.
			if ((System.currentTimeMillis() - keyTime) > 2000) {
				keyTime = System.currentTimeMillis();
				UIHelper.ToastMessage(mContext, R.string.press_exit);
			} else {
				AppManager.getAppManager().AppExit(mContext);
			}
			// Returning true consumes every back press, so the default handling never finishes
			// this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoginChange(Intent intent) {
		// "Login" refills the info, or redirects if the store still reports logged out. "Logout"
		// clears it. Any other status only resets the counts.
		if (intent.getStringExtra("LoginStatus").equals("Login")) {
			IsLogin();
		}
		if (intent.getStringExtra("LoginStatus").equals("Logout")) {
			setOutMyInformation();
		}

		// The previous counts are dropped and the badges hidden before refetching for the new
		// login state.
		setOrderNumber(null);
		updateOrderNumberDisplay();
		loadOrderNumber();
	}

	public void setOrderNumber(OrderNumberInfo info) {
		orderNumberInfo = info;
	}

	/**
	 * Badges start hidden and are shown only for counts greater than 0. A count of 1 shows "1",
	 * while a count of 0 stays hidden.
	 */
	public void updateOrderNumberDisplay() {

		TextView tvNumberOfWait = (TextView) findViewById(R.id.numberOfWait);
		TextView tvNumberOfSend = (TextView) findViewById(R.id.numberOfSend);

		tvNumberOfWait.setVisibility(View.GONE);
		tvNumberOfSend.setVisibility(View.GONE);

		if (orderNumberInfo != null) {
			// Status 1 feeds the waiting badge and status 2 the sending badge. The text is set
			// even when the badge then stays hidden.
			tvNumberOfWait.setText(orderNumberInfo.getOrderStatus1() + "");
			tvNumberOfSend.setText(orderNumberInfo.getOrderStatus2() + "");

			if (orderNumberInfo.getOrderStatus1() > 0) {
				tvNumberOfWait.setVisibility(View.VISIBLE);
			} else {
				tvNumberOfWait.setVisibility(View.GONE);
			}

			if (orderNumberInfo.getOrderStatus2() > 0) {
				tvNumberOfSend.setVisibility(View.VISIBLE);
			} else {
				tvNumberOfSend.setVisibility(View.GONE);
			}

		}

	}

	public void loadOrderNumber() {

		// The background step stores only the first returned entry. On an empty result or a
		// failed request, the previous counts remain and the display is not refreshed.
		AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					OrderNumberParser numberParser = HttpUserManager
							.getMyOrderNumbers(appContext);
					// A null parser or null data falls through to returning null, the same as an
					// exception.
					if (numberParser != null && numberParser.getData() != null) {
						OrderNumberInfo[] numbers = numberParser.getData();
						if (numbers.length > 0) {
							// This runs on the background thread; onPostExecute reads the stored
							// value on the UI thread after it completes.
							setOrderNumber(numbers[0]);
							return "ok";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Only the "ok" marker refreshes the badges.
				if (result != null && "ok".equals(result)) {
					updateOrderNumberDisplay();
				}
			}

		};
		task.execute();
	}
};
