/*
 * Settings screen whose only action is a button that logs the user out, or opens login when no one
 * is logged in. The button label is set once in init from appContext.isLogin(), while onClick
 * checks the login state again at tap time.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.util.UIHelper;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	private MyApplication appContext;// 全局Context
	private Context mContext = this;

	private TextView head_title;// 标题
	private LinearLayout back_layout;// 返回按钮
	private Button log_btn;// 退出登录按钮

	// 重写 onCreate 方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_set);// 绑定布局
		appContext = (MyApplication) getApplication();
		init();

		head_title.setText(R.string.address_add_title);
	}

	// 初始化视图
	public void init() {

		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		head_title = (TextView) findViewById(R.id.main_head_title);
		back_layout.setOnClickListener(this);

		log_btn = (Button) findViewById(R.id.logout_btn);
		// Keeps the layout's default text when logged in and switches to the login label
		// otherwise; this is not refreshed in onResume.
		if (!appContext.isLogin()) {
			log_btn.setText(R.string.login);
		}
		log_btn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.logout_btn:
			if (appContext.isLogin()) {
				// Login data is cleared before the broadcast, so receivers of "LoginStatus" =
				// "Logout" see the logged-out state. Both branches then open login and close this
				// screen.
				appContext.cleanLoginInfo();
				Intent intent = new Intent("com.torvonor.campusshopping.broadcast.LoginBroadcast");
				intent.putExtra("LoginStatus", "Logout");
				sendBroadcast(intent);
				UIHelper.redirectToLogin(mContext);
			} else {
				UIHelper.redirectToLogin(mContext);
			}
			finish();
			break;
		default:
			break;
		}

	}
}
