package com.torvonor.campusshopping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torvonor.campusshopping.AppManager;

/**
 * 应用程序Activity的基类：把界面加入AppManager的堆栈管理
 */
public class BaseActivity extends Activity {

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

	/**
	 * 返回View（非泛型），避免showAtLocation(View/IBinder)重载不明确
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
