/*
 * Splash screen that fades in the welcome layout, loads login info and then leaves for
 * MainActivity. When a network is available, it first preloads startup data in the background.
 * Without a network it shows a toast and redirects at once. The background task fetches ads,
 * categories, the home index and, when a shop id exists, shop info, storing each on MyApplication
 * or in the database. onPostExecute always redirects, whatever the fetches returned.
 */
package com.torvonor.campusshopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.torvonor.campusshopping.activity.MainActivity;
import com.torvonor.campusshopping.bean.AdsImage;
import com.torvonor.campusshopping.bean.CategoryHttpInfo;
import com.torvonor.campusshopping.bean.HomeGoodsIndex;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.http.manager.HttpCategoryManager;
import com.torvonor.campusshopping.http.manager.HttpHomeManager;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.UIHelper;

public class AppStart extends Activity {

	/**
	 * Captured for use inside the background task, where this would refer to the AsyncTask.
	 */
	private Context mContext = this;
	private RelativeLayout wc;
	private RelativeLayout progress;
	private MyApplication ac = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		ac = (MyApplication) getApplication();
		
		init();
		
		if (!ac.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
			redirectTo();
		} else {
			loadingData();
		}
		
		
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		wc = (RelativeLayout) findViewById(R.id.welcome);
		progress = (RelativeLayout) findViewById(R.id.progress);
		
		
		ac.initLoginInfo();//初始化登录信息
		
		welcomeAnimation();
	}
	
	/**
	 * 启动动画,渐渐清晰
	 */
	private void welcomeAnimation(){
		// Fades from 30% to full opacity over two seconds; the listener is attached after start
		// and all its callbacks are empty, so navigation never waits for the animation.
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(2000);
		wc.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		
	}
	
	public void loadingData() {

		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// All four steps share one try, so an exception in any step skips the steps after
				// it; AppException is printed, anything else is dropped silently, and null is
				// returned either way.
				try {

					// 1.启动图片
					AdsImage ai = ac.homeAds();
					// The old URL list is cleared only on a success status, so a failed request
					// keeps whatever URLs were already there.
					if (ai != null && ai.getStatus().equals("success")) {
						ac.adsImageUrls.clear();
						for (int i = 0; i < ai.getData().length; i++) {
							ac.adsImageUrls.add(ai.getData()[i]);
						}
					}

					// 2.商品分类
					CategoryHttpInfo ci = HttpCategoryManager
							.categoryList(ac);
					if (ci != null)
						DatabaseUtil.setCategoryData(mContext, ci.getData());

					// 3.首页
					HomeGoodsIndex hgi = HttpHomeManager.homeGetGoods(ac);
					// Stored even when null, replacing any earlier home index.
					ac.setHomeIndex(hgi);

					// 4.店铺信息
					String shopId = ac.getShopId();
					if (shopId != null) {
						ShopInfo sInfo = HttpShopManager.baseShopInfo(ac, shopId);
						ac.setShopinfo(sInfo);
					}

				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
				// 全部获取完毕跳转
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progress.setVisibility(View.INVISIBLE);
				redirectTo();
			}

		}.execute();
	}
	

	/**
	 * 跳转到主界面
	 */
	private void redirectTo(){
		// Finishing after startActivity keeps the splash out of the back stack, so Back from
		// MainActivity won't return here.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
		
	}
	
}
