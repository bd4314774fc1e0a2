/*
 * Shows a menu whose entries open the user's shop orders, the shop itself, the shop's open status,
 * and two sections that open UnderBuildingActivity. The three shop entries are clickable only when
 * the application holds shop data, and that is checked again on every resume. The status line
 * shows the shop's open state. Back must be pressed twice within two seconds to exit the app. A
 * login broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppManager;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.UnderBuildingActivity;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.bean.ShopInfoData;
import com.torvonor.campusshopping.broadcast.LoginBroadcast;
import com.torvonor.campusshopping.broadcast.OnLoginChangeListener;
import com.torvonor.campusshopping.util.UIHelper;

public class ExtracurricularActivity extends BaseActivity implements View.OnClickListener, OnLoginChangeListener{
	private Context mContext = this;
	private MyApplication appContext = null;
	private TextView head_title;
	private LinearLayout back_layout;
	private RelativeLayout extra_myorder;//订单
	private RelativeLayout extra_myshop;//小店
	private RelativeLayout extra_secondhand;//二手市场
	private RelativeLayout extra_service;//家政服务
	private RelativeLayout extra_shopstatus;//小店营业
	
	private TextView shop_status;
	/**
	 * First shop record from the application's ShopInfo, or null when there is none. onClick reads
	 * it for the status screen.
	 */
	private ShopInfoData shopInfo;
	
	private LoginBroadcast receiver = new LoginBroadcast();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.frame_extracurricular);
	    appContext = (MyApplication)this.getApplication();
		UIHelper.registerLoginBroadcast(mContext, receiver);
		headset();
		init();
	}
	/**
	 * 标题设置
	 */
	public void headset(){
		head_title = (TextView)findViewById(R.id.main_head_title);
		head_title.setText(R.string.footer_extracurricular);
		back_layout = (LinearLayout)findViewById(R.id.back_layout);
		back_layout.setVisibility(View.GONE);
	}
	/**
	 * 初始化
	 */
	public void init(){
		extra_myorder = (RelativeLayout)findViewById(R.id.extra_myorder);
		extra_myshop = (RelativeLayout)findViewById(R.id.extra_myshop);
		extra_secondhand = (RelativeLayout)findViewById(R.id.extra_secondhand);
		extra_service = (RelativeLayout)findViewById(R.id.extra_service);
		extra_shopstatus = (RelativeLayout)findViewById(R.id.extra_shopstatus);
		
		extra_myorder.setOnClickListener(this);
		extra_myshop.setOnClickListener(this);
		extra_secondhand.setOnClickListener(this);
		extra_service.setOnClickListener(this);
		extra_shopstatus.setOnClickListener(this);
		shop_status = (TextView)findViewById(R.id.status_text);
		// Must run after the listeners are set, because setOnClickListener makes a view clickable
		// again and would undo setClickable(false).
		setmyShop();
	}
	/**
	 * 获取数据
	 */
	private ShopInfoData getShopInfoData(ShopInfo sh){
		// Null, missing data or an empty list all give null, which setmyShop treats as "no shop".
		if(sh==null||sh.getData()==null||sh.getData().size()<=0)
			return null;
		return sh.getData().get(0);
	}
	/**
	 * 设置小店数据
	 */
	private void setmyShop(){
		shopInfo = getShopInfoData(appContext.getShopinfo());
		if(shopInfo!=null){
			// The open status is used as an index into UIHelper.shopStatus, so it has to fall
			// within that array.
			shop_status.setText(UIHelper.shopStatus[shopInfo.getOpenStatus()]);
			extra_myorder.setClickable(true);
			extra_myshop.setClickable(true);
			extra_shopstatus.setClickable(true);
		}else{
			shop_status.setText("");
			extra_myorder.setClickable(false);
			extra_myshop.setClickable(false);
			extra_shopstatus.setClickable(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the shop data, so changes made on other screens show when this screen returns.
		setmyShop();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		UIHelper.unregisterReceiver(mContext, receiver);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.extra_myorder://小店订单
			intent = new Intent(mContext,MyshopOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.extra_shopstatus:
			intent = new Intent(mContext,ShopStatusActivity.class);
			// Only reachable when shopInfo is non-null, since setmyShop makes this row unclickable
			// otherwise.
			intent.putExtra("status", shopInfo.getOpenStatus());
			intent.putExtra("shopid", shopInfo.getShopId());
			startActivity(intent);
			break;
		case R.id.extra_myshop://我的小店
			intent = new Intent(mContext,ShopMainActivity.class);
			intent.putExtra("shopid", appContext.getShopId());
			startActivity(intent);
			break;
		case R.id.extra_secondhand://二手市场
		case R.id.extra_service://家政
			intent = new Intent(mContext,UnderBuildingActivity.class);
			startActivity(intent);
			break;
		}
	}
	private long keyTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Worked example: a press at 10000 ms stores keyTime and shows the hint. A second
			// press at 11500 ms is only 1500 ms later, so the app exits. A press at 12500 ms
			// instead would show the hint again.
			if(System.currentTimeMillis()-keyTime>2000){
				keyTime = System.currentTimeMillis();
				UIHelper.ToastMessage(mContext, R.string.press_exit);
			}else {
				AppManager.getAppManager().AppExit(mContext);
			}
        } else{
        	// Keys other than back keep their default handling. Back always returns true, so the
        	// default finish never runs.
        	return super.onKeyDown(keyCode, event);
        }
		return true;
	}
	@Override
	public void onLoginChange(Intent intent) {
		if(intent.getStringExtra("LoginStatus").equals("Login")){
		}
		if(intent.getStringExtra("LoginStatus").equals("Logout")){
		}
	}
}
