/*
 * Hosts the app's four tabbed screens behind a bottom RadioGroup and a cart button showing an item
 * count. onCreate registers a cart broadcast receiver, builds the footer and tabs, may check for
 * updates, and opens LoginActivity with request code 2001 when nobody is logged in. If the user
 * comes back still logged out, the activity finishes. Radio changes select tabs by tag, cart
 * broadcasts and onResume refresh the count, and two back presses within two seconds exit the app.
 */
package com.torvonor.campusshopping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvonor.campusshopping.AppManager;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.UpdateManager;
import com.torvonor.campusshopping.broadcast.CartBroadcast;
import com.torvonor.campusshopping.broadcast.OnCartChangeListener;
import com.torvonor.campusshopping.util.UIHelper;

/**
 * 本地主程序
 * 
 * 
 */
public class MainActivity extends TabBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,OnCartChangeListener {

	/**
	 * These tags tie each footer radio id in onCheckedChanged to the tab added in setupIntent; a
	 * tag used in one place must exist in the other.
	 */
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_CATEGORY = "tab_tag_category";
	private static final String TAB_TAG_USED = "tab_tag_used";
	private static final String TAB_TAG_INFO = "tab_tag_info";
	
	/**
	 * Time of the last back press that showed the exit toast; it is 0 until the first press.
	 */
	private long keyTime;//返回按键
	private RadioGroup mainTab;
	private TextView shopcar_count;
	private ImageButton cart_btn;
	/**
	 * Number of footer radio buttons; mCurSel indexes fbAll within 0 to mViewCount-1.
	 */
	private int mViewCount;
	private int mCurSel;
	private RadioButton[] fbAll;
	private TabHost mTabHost;
	
	private CartBroadcast receiver;

	private Intent iHome;
	private Intent iCategory;
	private Intent iUsed;
	private Intent iInfo;
	
	//标题头
	public TextView mHeadSet ;
	private TextView mHeadTitle;
	private ImageView mHeadLogo;
	
	private Context mContext = this;
	private MyApplication appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);
		receiver = new CartBroadcast();
		appContext = (MyApplication) getApplication();
		// The receiver is unregistered in onDestroy, so these two calls must stay paired.
		UIHelper.registerCartBroadcast(mContext, receiver);
		if (!appContext.isNetworkConnected()) {
		}
		
		//初始化底部bar
		initFootBar();
		// Shows the stored cart count at once, before any cart broadcast arrives.
		UIHelper.setShopcarCount(mContext,appContext, shopcar_count);
		
		if (appContext.isCheckUp()) {
			// 在这里自动检查是否有新版本，如果有则提示升级
			UpdateManager.getUpdateManager().checkAppUpdate(mContext, false);
		}
		// 未登录时弹出登录界面
		if (!appContext.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			// Request code 2001 is matched in onActivityResult to decide whether this screen stays
			// open.
			startActivityForResult(intent, 2001);
		}
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2001) {
			// Only login state is checked, not resultCode, so leaving LoginActivity by back while
			// logged out closes the main screen too.
			if (!appContext.isLogin()) {
				// 如果没有登陆则结束当前
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		UIHelper.unregisterReceiver(mContext, receiver);
		super.onDestroy();
	}

	
	private void initHeadView(){
		mHeadTitle = (TextView) findViewById(R.id.main_head_title);
		mHeadSet = (TextView) findViewById(R.id.main_head_set);
		mHeadSet.setOnClickListener(this);
		mHeadTitle.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	public void initFootBar() {

		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		shopcar_count = (TextView) findViewById(R.id.shopcar_count);
		cart_btn = (ImageButton) findViewById(R.id.cart_button);
		cart_btn.setOnClickListener(this);
		
		mTabHost = getTabHost();

		// Every child of main_tab is cast to RadioButton, and each button's tag holds its index.
		mViewCount = mainTab.getChildCount();
		fbAll = new RadioButton[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			fbAll[i] = (RadioButton) mainTab.getChildAt(i);
			fbAll[i].setTag(i);
			fbAll[i].setChecked(false);
		}

		// The first button starts checked, matching the first tab added, which TabHost shows
		// first.
		mCurSel = 0;
		fbAll[mCurSel].setChecked(true);

		mainTab.setOnCheckedChangeListener(this);
		// prepareIntent must run before setupIntent, because the tab specs are built from these
		// intents.
		prepareIntent();
		setupIntent();
	}

	/**
	 * Moves the checked state and pressed colour from mCurSel to index; with four buttons, an
	 * index of 4, -1 or the current index returns with nothing changed.
	 */
	private void setCurPaint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		fbAll[mCurSel].setChecked(false);
		fbAll[mCurSel].setTextColor(getResources().getColor(R.color.footer_text_normal));

		fbAll[index].setChecked(true);
		fbAll[index].setTextColor(getResources().getColor(R.color.footer_text_press));

		mCurSel = index;
	}

	private void prepareIntent() {
		iHome = new Intent(this, HomeActivity.class);
		iCategory = new Intent(this, CategoryActivity.class);
		iUsed = new Intent(this, ExtracurricularActivity.class);
		iInfo = new Intent(this, MyCenterActivity.class);	
	}

	private void setupIntent() {
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.footer_home,R.drawable.widget_bar_home, iHome));
		mTabHost.addTab(buildTabSpec(TAB_TAG_CATEGORY, R.string.footer_category,R.drawable.widget_bar_category, iCategory));
		mTabHost.addTab(buildTabSpec(TAB_TAG_USED, R.string.footer_extracurricular,R.drawable.widget_bar_used, iUsed));
		// The extra is set before addTab so the MyCenterActivity tab is launched with isMain equal
		// to 1.
		iInfo.putExtra("isMain", 1);
		mTabHost.addTab(buildTabSpec(TAB_TAG_INFO, R.string.footer_information,R.drawable.widget_bar_information, iInfo));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/*
	 * 连续按两次退出程序
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With keyTime at 0, a press at t=5000 ms is more than 2000 ms later, so it stores
			// 5000 and shows the toast; a second press at 6500 ms is 1500 ms later and exits
			// through AppManager.
			if ((System.currentTimeMillis() - keyTime) > 2000) {
				keyTime = System.currentTimeMillis();
				UIHelper.ToastMessage(mContext, R.string.press_exit);
			} else {
				AppManager.getAppManager().AppExit(mContext);
			}
			// Back is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_button:
			UIHelper.redirectToCart(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_footbar_home:
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			break;
		case R.id.main_footbar_category:
			mTabHost.setCurrentTabByTag(TAB_TAG_CATEGORY);
			break;
		case R.id.main_footbar_used:
			mTabHost.setCurrentTabByTag(TAB_TAG_USED);
			break;
		case R.id.main_footbar_infomation:
			mTabHost.setCurrentTabByTag(TAB_TAG_INFO);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty Intent is enough because OnCartChange ignores its argument and just re-reads
		// the count.
		OnCartChange(new Intent());
	}

	@Override
	public void OnCartChange(Intent intent) {
		UIHelper.setShopcarCount(mContext,appContext, shopcar_count);
	}
	 
	/**
	 * 跳转到商品分类
	 */
	public void switchToCategory() {
		// check fires onCheckedChanged, which selects the category tab; the direct call below
		// still selects it when the button was already checked.
		mainTab.check(R.id.main_footbar_category);
		mTabHost.setCurrentTabByTag(TAB_TAG_CATEGORY);
	}
}
