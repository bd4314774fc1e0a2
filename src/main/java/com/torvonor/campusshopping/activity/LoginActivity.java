/*
 * Collects a mobile number and password, hashes the password with MD5 and signs the user in on a
 * background thread, then hands the outcome back to the UI thread through a Handler. A successful
 * sign-in caches the user, may fetch shop details and saves the avatar. It then opens MainActivity
 * and, after a short delay, broadcasts the login and home-refresh actions before finishing. The
 * clear buttons and the register button are all routed through the single onClick switch.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.LoginData;
import com.torvonor.campusshopping.bean.LoginHttpInfo;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.bean.UserBean;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.ImageUtils;
import com.torvonor.campusshopping.util.MD5Utils;
import com.torvonor.campusshopping.util.StringUtils;
import com.torvonor.campusshopping.util.UIHelper;

import java.io.IOException;
import java.util.List;

/**
 * 登录信息
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText phone_text;
	private EditText pas_text;
	private ImageButton delete_phone;
	private ImageButton delete_pas;
	private Button forget_pas;
	private Button register;
	private Button login_btn;
	
	/**
	 * Application object that holds the cached login state, network bitmap loading and shop info
	 * that login writes to.
	 */
	private MyApplication appContext;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_login);
		appContext = (MyApplication) getApplication();
		init();
	}
	
	/**
	 * Binds the layout views and points every button at this activity, so all clicks arrive in
	 * onClick.
	 */
	public void init(){
		phone_text = (EditText) findViewById(R.id.phone_text);
		pas_text = (EditText) findViewById(R.id.pas_text);
		delete_phone = (ImageButton) findViewById(R.id.delete_phone);
		delete_pas = (ImageButton) findViewById(R.id.delete_pas);
		forget_pas = (Button) findViewById(R.id.login_forget_pas);
		register = (Button) findViewById(R.id.login_register);
		login_btn = (Button) findViewById(R.id.login_btn);
		delete_phone.setOnClickListener(this);
		delete_pas.setOnClickListener(this);
		forget_pas.setOnClickListener(this);
		register.setOnClickListener(this);
		login_btn.setOnClickListener(this);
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
		Intent intent;
		switch (v.getId()) {
		case R.id.delete_phone:
			phone_text.setText("");
			break;
		case R.id.delete_pas:
			pas_text.setText("");
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register:
			intent = new Intent(mContext, Register3Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录并将用户信息保存至缓存，同时请求店铺信息
	 */
	private void login() {
		// The loading dialog is shown only after validation passes, and every Handler message
		// dismisses it first.
		final Dialog dialog = UIHelper.loadingData(mContext, R.string.msg_login);
		final String account = phone_text.getText().toString();
		// The password is hashed with MD5Utils.get32MD5 before it is checked or sent, so the
		// server receives only the digest.
		final String password = MD5Utils.get32MD5(pas_text.getText()
				.toString());
		if (StringUtils.isEmpty(account)) {
			UIHelper.ToastMessage(mContext, R.string.msg_mobile_null);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			UIHelper.ToastMessage(mContext, R.string.msg_password_null);
			return;
		}
		// Created on the UI thread from onClick, so handleMessage runs there and may touch views.
		// The codes are 1 for success, 2 for the delayed follow-up, 0 for a server refusal
		// carrying its message string, and -1 for an exception.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 2) {
					Intent intent = new Intent(
							"com.torvonor.campusshopping.broadcast.LoginBroadcast");
					intent.putExtra("LoginStatus", "Login");
					sendBroadcast(intent);
					
					//登录状态刷新主页
					Intent refreshIntent = new Intent("com.torvonor.campusshopping.HomeRefresh");
					sendBroadcast(refreshIntent);
					finish();
				} else if (msg.what == 1) {
					Intent main = new Intent(mContext,MainActivity.class);
					startActivity(main);
					UIHelper.ToastMessage(mContext, R.string.msg_login_success);
					// Re-posts code 2 to this same handler 200 ms later, so MainActivity is
					// started and the toast shown before the login broadcasts go out and this
					// activity finishes.
					sendMessageDelayed(Message.obtain(this, 2), 200);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(mContext, (String)msg.obj);	
				} else if (msg.what == -1 && msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(mContext);
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(mContext, R.string.msg_login_fail);
				}
			}
		};
		dialog.show();
		// Network calls run off the UI thread; results reach the screen only through mHandler.
		new Thread() {
			public void run() {
				// A new Message has what 0, so any path that only sets obj is reported as a
				// refusal showing that text.
				Message msg = new Message();
				try {
					Bitmap bitmap;
					LoginHttpInfo loginInfo = null;
					LoginData user = new LoginData();
					user.setMobile(account);
					user.setPassword(password);
					loginInfo = HttpUserManager.login(appContext, user);
					if (null != loginInfo && loginInfo.getStatus().equals("success")) {
						List<UserBean> users = loginInfo.getData();
						UserBean ub = null;
						if (users != null && users.size() > 0) { ub = users.get(0);}
						// An empty or missing user list counts as failure: the 0 code carries the
						// generic fail string, and return stops the final sendMessage from firing
						// a second time.
						if(ub == null){
							msg.obj = getString(R.string.msg_login_fail);
							mHandler.sendMessage(msg);
							return;
						}
						// 保存登录信息
						appContext.saveLoginInfo(ub);
						// A shop id of null or "0" means there is no shop; a failed shop fetch is
						// swallowed so it cannot turn a good login into an error.
						if(ub.getShopId() != null && !"0".equals(ub.getShopId())){
							try{
								ShopInfo sInfo = HttpShopManager.baseShopInfo(appContext,ub.getShopId());
								appContext.setShopinfo(sInfo);
							}catch(Exception e){
								
							}
						}
						
						//目前只有用户头像
						if (!StringUtils.isEmpty(ub.getUserIco())) {
							// Loaded synchronously on this worker thread; a save failure is only
							// logged and does not change the result.
							bitmap = appContext.getNetBitmap(ub.getUserIco());
							//本地保存路径
							 String filePath = AppConfig.SAVE_PORTRAIT_PATH;
							 try {
								ImageUtils.saveImageToSD(mContext, filePath, bitmap,100);
							} catch (IOException e) {
								e.printStackTrace();
							}				
						}
						msg.what = 1;
						msg.obj = user;
					}else{
						// Any non-success status clears cached login data before reporting the
						// server's message.
						appContext.cleanLoginInfo();
						msg.what = 0;
						msg.obj = loginInfo.getMessage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

}
