/*
 * Runs the campus shopping home screen: a rotating ad banner with indicator dots, two featured
 * goods, a list of more goods, and shortcut tiles that open category, web and product screens.
 * Screen data is read from the MyApplication instance, and loadingData refreshes it on an
 * AsyncTask when the user pulls down or a HomeRefresh broadcast arrives, then setGoodsIndex
 * redraws. Banner rotation uses a Timer that runs ImageTimerTask every 5 seconds and posts the
 * next position to autoGalleryHandler on the UI thread, while a control thread checks timeFlag
 * every 1.5 seconds and wakes the task. onDestroy undoes what onCreate starts: the receiver, the
 * timer and the control thread.
 */
package com.torvonor.campusshopping.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pulltorefresh.ui.PullToRefreshBase;
import com.pulltorefresh.ui.PullToRefreshScrollView;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.AppManager;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.UnderBuildingActivity;
import com.torvonor.campusshopping.adapter.CategoryDetailAdapter;
import com.torvonor.campusshopping.adapter.HomeImageAdapter;
import com.torvonor.campusshopping.bean.AdsImage;
import com.torvonor.campusshopping.bean.AdsImageData;
import com.torvonor.campusshopping.bean.CategoryHttpInfo;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.HomeGoodsIndex;
import com.torvonor.campusshopping.bean.HomeGoodsIndexData;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.http.manager.HttpCategoryManager;
import com.torvonor.campusshopping.http.manager.HttpHomeManager;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.GuideGalleryInterfaceForActivity;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.util.URLs;
import com.torvonor.campusshopping.widget.HomeGuideGallery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		GuideGalleryInterfaceForActivity {

	/**
	 * Holds the activity itself, so inner listeners and tasks can use it where a Context is
	 * required.
	 */
	private Context mContext = this;
	private String TAG = HomeActivity.class.getSimpleName();

	public HomeGuideGallery bannerRotator;
	public List<AdsImage> urls = new ArrayList<AdsImage>();
	/**
	 * Index of the indicator dot that is currently highlighted; changePointView switches from this
	 * index to the new one.
	 */
	private int positon = 0;
	private ImageView goodsImage;
	private ImageView goods1_img;
	private ImageView goods2_img;
	private TextView goods1_name;
	private TextView goods1_price;
	private TextView goods2_name;
	private TextView goods2_price;

	private MyApplication appContext;
	private Thread timeThread = null;
	/**
	 * Cleared by settimeFlag through the gallery callback and set back to true by the control
	 * thread on each 1.5 second cycle.
	 */
	public boolean timeFlag = true;
	/**
	 * Volatile so the control thread sees the value that onDestroy sets on the UI thread and
	 * leaves its loop.
	 */
	private volatile boolean isExit = false;
	
	private ListView moreGoodsListView;
	
	private PullToRefreshScrollView scrollView;
	private TextView head_title;
	private EditText seach_text;
	Intent intent;
	Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.frame_home);
		appContext = (MyApplication) getApplication();
		// The order matters: the view lookups in headset and init must finish before setGoodsIndex
		// writes to those views.
		headset();
		init();
		initBannerRotator();
		setGoodsIndex();
	}

	public void headset() {

		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.app_school);
		seach_text = (EditText) findViewById(R.id.main_head_set);
		seach_text.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// The search key hides the keyboard and opens CategoryDetailActivity with zero shop and
		// class ids and the typed keyword. It returns true to consume that action and false for
		// any other action, so default handling still runs.
		seach_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when the input method is active.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v
								.getApplicationWindowToken(), 0);
					}

					Intent intent = new Intent(HomeActivity.this,
							CategoryDetailActivity.class);
					intent.putExtra("shopId", 0);
					intent.putExtra("classId", 0);
					intent.putExtra("name", "");
					intent.putExtra("type", 1);
					intent.putExtra("only", 0);
					intent.putExtra("keyword", seach_text.getText().toString());
					startActivity(intent);

					return true;
				}

				return false;
			}
		});

	}

	public void init() {
		goodsImage = (ImageView) findViewById(R.id.goods_img);
		goods1_img = (ImageView) findViewById(R.id.goods1_img);
		goods2_img = (ImageView) findViewById(R.id.goods2_img);
		goods1_name = (TextView) findViewById(R.id.goods1_name);
		goods1_price = (TextView) findViewById(R.id.goods1_price);
		goods2_name = (TextView) findViewById(R.id.goods2_name);
		goods2_price = (TextView) findViewById(R.id.goods2_price);
		moreGoodsListView = (ListView) findViewById(R.id.listView);

		findViewById(R.id.readerrt).setOnClickListener(this);
		findViewById(R.id.servicert).setOnClickListener(this);
		findViewById(R.id.supermarketrt).setOnClickListener(this);
		findViewById(R.id.secondrt).setOnClickListener(this);
		findViewById(R.id.goods1).setOnClickListener(this);
		findViewById(R.id.goods2).setOnClickListener(this);

		// Each HomeRefresh broadcast reloads the data. onDestroy unregisters this receiver.
		registerReceiver(reciever, new IntentFilter(
				"com.torvonor.campusshopping.HomeRefresh"));

		scrollView = (PullToRefreshScrollView) findViewById(R.id.myscrollview);

		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// onRefreshComplete in loadingData's onPostExecute stops the pull
						// indicator. Pull-up does nothing.
						loadingData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
	}

	/**
	 * Returns the first entry of the data list, or null when gsi is null or its list is null or
	 * empty.
	 */
	public HomeGoodsIndexData getHomeIndexData(HomeGoodsIndex gsi) {
		HomeGoodsIndexData hgi = null;
		if (gsi != null) {
			if (gsi.getData() != null) {
				if (gsi.getData().size() > 0) {
					hgi = gsi.getData().get(0);
				}
			}
		}
		return hgi;
	}

	public void setGoodsIndex() {
		HomeGoodsIndexData hgi = getHomeIndexData(appContext.getHomeIndex());
		if (hgi != null) {
			// Indexes 0 and 1 are read below, so at least two goods are required. With fewer, the
			// featured views keep their earlier content.
			if (hgi.getGoods().length > 1) {
				AsyncLoaderImage(hgi.getAdimage().getAdimage(), goodsImage);
				GoodsInfoData goods[] = hgi.getGoods();
				// The image URL is the goods' suffix string joined to its image name.
				AsyncLoaderImage(goods[0].getImagesufix()+goods[0].getGoodsImg(), goods1_img);
				AsyncLoaderImage(goods[1].getImagesufix()+goods[1].getGoodsImg(), goods2_img);
				goods1_name.setText(goods[0].getGoodsName());
				goods1_price.setText(getResources().getString(R.string.pd_rmb_symbol,goods[0].getGoodsPrice()));
				goods2_name.setText(goods[1].getGoodsName());
				goods2_price.setText(getResources().getString(R.string.pd_rmb_symbol,goods[1].getGoodsPrice()));
			}
		}
		// Runs even when the featured block was skipped. With a null hgi it does nothing.
		setMoreGoodsListViewAdapter(hgi);
	}
	
	public void setMoreGoodsListViewAdapter(HomeGoodsIndexData hgi){
		if(hgi!=null){
			// The list reads getData, a separate collection from the two featured getGoods
			// entries.
			List<GoodsInfoData> goods=hgi.getData();
			if(goods!=null){
				CategoryDetailAdapter gda=new CategoryDetailAdapter(this, goods, appContext);				
				moreGoodsListView.setAdapter(gda);
				//调整listview高度，否则显示有问题
				if(goods.size()>0){
					//先确定每个item的高度
					View view=gda.getView(0, null, moreGoodsListView);
					try{
						 //重点:需要自己调用measure方法，来确定view的高度和宽度，不然获取到的值就是0。因为这时候listview的高度为0
						 view.measure(0, 0);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					int itemHeight=view.getMeasuredHeight();
					// Every row is taken to be as tall as the first row, and one extra row is
					// added. For example, 120 px rows and 5 goods give 120 × 6 = 720 px.
					int totalHeight=itemHeight*(goods.size()+1);
					moreGoodsListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));
				}
				
				
				
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciever);
		// 停止轮播定时器和控制线程
		autoGallery.cancel();
		isExit = true;
	}

	private void initBannerRotator() {
		timeTaks = new ImageTimerTask();
		// The first run is 5 seconds after scheduling, then one runs every 5 seconds at a fixed
		// rate.
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
		// 控制循环转发的线程
		timeThread = new Thread() {
			@Override
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The task's monitor must be held to call notifyAll. The same lock guards the
					// task's wait loop.
					synchronized (timeTaks) {
						// 轮转被暂停时，唤醒定时任务---notify
						if (timeFlag == false) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					// Resetting the flag each cycle means one settimeFlag call leads to at most
					// one wake-up.
					timeFlag = true;
				}
			}
		};
		timeThread.start();
		// 初始化循环转发--
		bannerRotator = (HomeGuideGallery) findViewById(R.id.image_wall_gallery);
		// 给bannerRotator设置是否循环逻辑
		bannerRotator.setImageActivity(HomeActivity.this);

		// 获取网络客户端产生的AdsImageUrls---广告列表
		HomeImageAdapter imageAdapter = new HomeImageAdapter(this, appContext
				.getAdsImageUrls());

		bannerRotator.setAdapter(imageAdapter);
		LinearLayout p = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// 每张广告图对应一个指示点，第一个为选中状态
		for (int i = 0; i < appContext.getAdsImageUrls().size(); i++) {
			ImageView imgView = new ImageView(this);
			if (i == 0)
				imgView.setBackgroundResource(R.drawable.icon_home_dot_press);
			else
				imgView.setBackgroundResource(R.drawable.icon_home_dot_normal);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			// An 8 pixel right margin separates the dots.
			lp.setMargins(0, 0, 8, 0);
			imgView.setLayoutParams(lp);
			p.addView(imgView);
		}

		bannerRotator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The link URL is read as a category classId. A null, blank or non-numeric link
				// opens nothing, because the parse error is caught silently. A link of "12" opens
				// category 12.
				AdsImageData data = (AdsImageData) parent.getAdapter().getItem(position);
				String uriStr;
				try {
					uriStr = data.getLinkUrl();
					if(uriStr==null){
						return;
					}
					if(uriStr.trim().length()>0){
						
					}else{
						return;
					}
					try {
						final Intent intent = new Intent(mContext, CategoryDetailActivity.class);
						intent.putExtra("shopId", 0);
						intent.putExtra("classId", Integer.parseInt(uriStr));
						intent.putExtra("name", "");
						intent.putExtra("type", 1);
						intent.putExtra("only", 0);
						startActivity(intent);
					} catch (Exception e) {
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Sets the dot at positon to normal and the dot at cur to pressed. positon changes only when
	 * both children exist, so an out-of-range cur leaves the state unchanged.
	 */
	public void changePointView(final int cur) {
		LinearLayout p = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = p.getChildAt(positon);
		View curView = p.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView lastPoint = (ImageView) view;
			ImageView curPoint = (ImageView) curView;
			// 将之前的指示点设为普通状态
			lastPoint
					.setBackgroundResource(R.drawable.icon_home_dot_normal);
			// 当前的指示点设为选中状态
			curPoint.setBackgroundResource(
					R.drawable.icon_home_dot_press);
			positon = cur;
		}
	}

	public ImageTimerTask timeTaks = null;

	Timer autoGallery = new Timer();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.supermarketrt:
			// Assumes the activity is hosted inside a MainActivity parent. The cast fails with any
			// other parent.
			MainActivity mact=(MainActivity)getParent();
			mact.switchToCategory();
			
			
			
			break;
		case R.id.secondrt:
			intent = new Intent(this, TodayWebViewActivity.class);

			// The page URL is the WAP host combined with the given path.
			intent.putExtra("url", URLs.getWAPHostUrl(this,
			 "/webapp/used/index"));

			intent.putExtra("SearchKey", true);
			intent.putExtra("HiddenTitle", true);

			startActivity(intent);
			break;
		case R.id.servicert:
			intent = new Intent(this, TodayWebViewActivity.class);

			intent.putExtra("url", URLs.getWAPHostUrl(this,
					 "/webapp/service/index"));
			
			intent.putExtra("SearchKey", true);
			intent.putExtra("HiddenTitle", true);

			startActivity(intent);
			break;
		case R.id.readerrt:
			intent = new Intent(this, UnderBuildingActivity.class);
			startActivity(intent);
			break;
		case R.id.goods1:
			// Reads the home index again on each tap, so the detail screen uses the goods id from
			// the latest refresh.
			HomeGoodsIndexData hgi = getHomeIndexData(appContext.getHomeIndex());
			if (hgi != null) {
				GoodsInfoData[] gds = hgi.getGoods();
				if (gds != null) {
					if (gds.length > 0) {
						GoodsInfoData gd = gds[0];
						String id = gd.getGoodsId();
						
						Intent itp = new Intent(this,
								ProductDetailActivity.class);
						itp.putExtra("id", id);
						startActivity(itp);
					}
				}
			}

			break;
		case R.id.goods2:
			hgi = getHomeIndexData(appContext.getHomeIndex());
			if (hgi != null) {
				GoodsInfoData[] gds = hgi.getGoods();
				if (gds != null) {
					// The second featured item needs at least two entries.
					if (gds.length > 1) {
						GoodsInfoData gd = gds[1];
						String id = gd.getGoodsId();
						Intent itp = new Intent(this,
								ProductDetailActivity.class);
						itp.putExtra("id", id);
						startActivity(itp);
					}
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 双击物理按钮退出程序
	 */
	private long keyTime;
	private BroadcastReceiver reciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent data) {
			loadingData();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing back twice within 2000 ms exits. The first press stores the time and shows
			// a toast. Presses at t=0 and t=1500 ms exit, while t=0 and t=2500 ms only show the
			// toast again.
			if ((System.currentTimeMillis() - keyTime) > 2 * 1000) {
				keyTime = System.currentTimeMillis();
				UIHelper.ToastMessage(mContext, R.string.press_exit);
			} else {
				AppManager.getAppManager().AppExit(mContext);
			}
		} else {
			// Other keys get default handling. Back is always consumed.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void settimeFlag() {
		// The control thread reads this flag on its next cycle, wakes the rotation task if needed,
		// and then restores the flag.
		timeFlag = false;
	}

	@Override
	public void settimeCondition() {

	}

	/**
	 * Runs on the Timer thread. It blocks while timeCondition is false, then posts the next banner
	 * position to the UI thread, because gallery selection may only change there.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						// The wait releases the monitor until the control thread calls notifyAll.
						// The loop then checks timeCondition again.
						wait();
					} catch (InterruptedException e) {
						// Clears the interrupt status so the loop checks the condition again
						// instead of leaving.
						Thread.interrupted();
					}
				}
			}
			try {

				// The next position is the selected one plus one. For example, 3 gives 4, and
				// wrapping is left to the gallery and its adapter.
				gallerypisition = bannerRotator.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();// 存放数据
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	int gallerypisition = 0;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread. Only
	 * what == 1 is handled.
	 */
	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				bannerRotator.setSelection(msg.getData().getInt("pos"));

				break;
			}
		};
	};

	/**
	 * Fetches the bitmap off the UI thread with getNetBitmap. On a null result or an error, it
	 * sets ic_empty as the view's background instead of setting an image.
	 */
	private void AsyncLoaderImage(final String url, final ImageView image) {
		new AsyncTask<String, Object, Object>() {
			protected Object doInBackground(String... params) {
				Bitmap netBitmap = null;
				try {
					netBitmap = appContext.getNetBitmap(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return netBitmap;
			}

			protected void onPostExecute(Object result) {
				Bitmap bitmap = (Bitmap) result;
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setBackgroundResource(R.drawable.ic_empty);
				}
			}
		}.execute();
	}

	public void loadingData() {
		final MyApplication ac = this.appContext;

		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					// The ad list is replaced only when the response status is "success".
					final AdsImage ai = ac.homeAds();
					if (ai != null) {
						if (ai.getStatus().equals("success")) {
							// 轮播适配器在界面线程读取广告列表，所以在界面线程更新
							runOnUiThread(new Runnable() {
								public void run() {
									ac.adsImageUrls.clear();
									for (int i = 0; i < ai.getData().length; i++) {
										ac.adsImageUrls.add(ai.getData()[i]);
									}
								}
							});
						}
					}
					
					// The category list is saved to the local database whenever a response object
					// comes back.
					CategoryHttpInfo ci = HttpCategoryManager.categoryList(ac);
					if (ci != null)
						DatabaseUtil.setCategoryData(mContext, ci.getData());
					
					// Whatever homeGetGoods returns is stored, and setGoodsIndex in onPostExecute
					// reads it back.
					HomeGoodsIndex hgi = HttpHomeManager.homeGetGoods(ac);
					ac.setHomeIndex(hgi);
					String shopId=ac.getShopId();
					// Shop details are fetched only when a shop id is set.
					if(shopId!=null){
						ShopInfo sInfo=HttpShopManager.baseShopInfo(ac, shopId);
						ac.setShopinfo(sInfo);
					}
					

				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				scrollView.onRefreshComplete();
				setGoodsIndex();

			}
		}.execute();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by every instance, so each URI animates at most once while the
	 * process runs.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
