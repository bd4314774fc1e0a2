package com.torvonor.campusshopping.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.torvonor.campusshopping.AppManager;

/**
 * 带Tab的Activity基类：把界面加入AppManager的堆栈管理
 */
@SuppressWarnings("deprecation")
public class TabBaseActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().removeActivity(this);
	}

}
