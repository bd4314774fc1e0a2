/*
 * Shows one shop's profile and its goods, for the shop whose id arrives in the "shopid" intent
 * extra. onCreate must read that id before setcp parses it into the paging request. loadingData
 * then fetches the shop info and the first goods page on a background task, filling shopData and
 * data, and fills the views on the UI thread once it finishes. setShopData starts the logo
 * download and a favourite query whose answer sets the checkbox. Tapping the checkbox sends a
 * favourite change on a plain thread, and a Handler brings the outcome back to the UI thread.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.ShopGoodsAdapter;
import com.torvonor.campusshopping.bean.CategoryGoodsHttpInfo;
import com.torvonor.campusshopping.bean.CategoryParams;
import com.torvonor.campusshopping.bean.FavLike;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.GoodsShopData;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.bean.ShopInfoData;
import com.torvonor.campusshopping.http.manager.HttpCategoryManager;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.JZADScoreTextView;
import com.torvonor.campusshopping.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ShopMainActivity extends BaseActivity implements View.OnClickListener {
	private Context context = this;
	private MyApplication appContext;	
	private LinearLayout back_layout;
	private TextView head_title;
	private TextView top_set;
	private ImageView shop_img;
	private TextView shop_name;
	private TextView shop_user;
	private TextView shop_address;
	private TextView shop_d1;
	private TextView shop_d2;
	private TextView shop_d3;
	private JZADScoreTextView shop_status;
	private NoScrollGridView goods_layout;
	private Button more;
	private CheckBox pro_storeup;

	private CategoryParams cp;
	private CategoryGoodsHttpInfo categoryData;
	private ShopInfoData shopData;
	private String shopId;

	/**
	 * Goods items for the grid; filled in doInBackground and read by setShopGoods only after
	 * onPostExecute, so the two threads never touch it at the same time.
	 */
	private List<GoodsInfoData> data = new ArrayList<GoodsInfoData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_main);
		appContext = (MyApplication) getApplication();
		intentData();
		headset();
		setcp();
		init();
		loadingData();
	}

	public void intentData() {
		shopId = getIntent().getStringExtra("shopid");
	}

	/**
	 * Asks for the first page of 20 goods belonging to this shop; the downnum and only flags are
	 * both sent as 1. Throws if shopId is not a decimal integer.
	 */
	private void setcp() {
		cp = new CategoryParams();
		cp.setPage(1);
		cp.setPageSize(20);
		cp.setShopid(Integer.parseInt(shopId));
		cp.setDownnum(1);
		cp.setOnly(1);
	}

	public void headset() {
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.shop_title);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		top_set = (TextView) findViewById(R.id.top_set);
		back_layout.setOnClickListener(this);
		top_set.setOnClickListener(this);
	}

	public void init() {
		shop_status = (JZADScoreTextView) findViewById(R.id.shop_status);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_user = (TextView) findViewById(R.id.shop_user_name);
		shop_address = (TextView) findViewById(R.id.shop_address);
		shop_d1 = (TextView) findViewById(R.id.shop_d_1);
		shop_d2 = (TextView) findViewById(R.id.shop_d_2);
		shop_d3 = (TextView) findViewById(R.id.shop_d_3);
		shop_img = (ImageView) findViewById(R.id.shop_img);

		goods_layout = (NoScrollGridView) findViewById(R.id.goods_layout);

		more = (Button) findViewById(R.id.more_btn);
		more.setOnClickListener(this);
		pro_storeup = (CheckBox) findViewById(R.id.check_storeup);
		pro_storeup.setOnClickListener(this);
	}

	/**
	 * Runs only after loadingData, so shopData is null when the shop lookup failed or returned no
	 * entries. In that case only the focus change happens.
	 */
	private void setShopData() {
		if (shopData != null) {
			// openStatus is used directly as an index into UIHelper.shopStatus.
			shop_status.setText(UIHelper.shopStatus[shopData.getOpenStatus()]);
			shop_name.setText(shopData.getShopName());
			shop_user.setText(getResources().getString(R.string.shop_user,
					shopData.getUserName()));
			shop_address.setText(shopData.getAddress());
			// Average time arrives as a decimal string and is cut to whole seconds, e.g. "95.7"
			// becomes 95, shown as "1'35''". An empty string leaves the view untouched.
			if (shopData.getAverageTime().length() > 0) {
				shop_d1.setText(setTime((int) Double.parseDouble(shopData.getAverageTime())));
			}
			shop_d2.setText(setTime(shopData.getDeTime()));
			shop_d3.setText(shopData.getGoodsRate());
			AsyncLoaderImage(shopData.getShoplogo(), shop_img);
			// Type 3 only queries whether the shop is already a favourite, so the checkbox starts
			// in the right state.
			getFav(3);
		}
		top_set.requestFocus();
	}

	/**
	 * When no goods were loaded, the grid gets no adapter at all.
	 */
	private void setShopGoods() {
		if (data.size() > 0) {
			ShopGoodsAdapter adapter = new ShopGoodsAdapter(context, data);
			goods_layout.setAdapter(adapter);
		}
	}

	/**
	 * Formats seconds as minutes' seconds'' without zero padding, e.g. 125 gives "2'5''" and 45
	 * gives "45''".
	 */
	private String setTime(int seconds) {
		String text = "";
		if (seconds >= 60) {
			text = seconds / 60 + "'" + seconds % 60 + "''";
		} else {
			text = seconds % 60 + "''";
		}
		return text;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.top_set:
		case R.id.more_btn:
			Intent intent = new Intent(context, ShopCategoryActivity.class);
			intent.putExtra("shopid", shopId);
			startActivity(intent);
			break;
		case R.id.check_storeup:
			// The checkbox has already toggled when onClick runs, so a newly checked box sends 1
			// and a newly unchecked one sends 2.
			getFav(pro_storeup.isChecked() ? 1 : 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Type 3 queries the favourite state, while 1 and 2 change it. The Handler is created on the
	 * calling UI thread, so handleMessage updates the checkbox there. On success (what 1), only a
	 * query forces the box checked, because after a change the box already shows the user's tap.
	 * On failure (0), a query clears the box and a change undoes the tap. On an exception (-1), a
	 * change undoes the tap and shows a network toast, while a query leaves the box as it is.
	 */
	private void getFav(final int type) {
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (type == 3) {
						pro_storeup.setChecked(true);
					}
				} else if (msg.what == 0) {
					if (type == 3) {
						pro_storeup.setChecked(false);
					} else {
						pro_storeup.setChecked(!pro_storeup.isChecked());
					}
				} else if (msg.what == -1) {
					if (type != 3) {
						pro_storeup.setChecked(pro_storeup.isChecked() ? false
								: true);
						UIHelper.ToastMessage(ShopMainActivity.this.context,
								R.string.network_not_connected);
					}
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Sends the logged-in uid as a string together with the shop owner's user id
					// from shopData.
					FavLike favLike = HttpShopManager.favLike(appContext, ""
							+ appContext.getLoginUid(), shopData.getUserId(),
							type);
					if (favLike != null
							&& favLike.getStatus().equals("success")) {
						msg.what = 1;
						msg.obj = favLike;
					} else {
						msg.what = 0;
						msg.obj = favLike.getErrorCode();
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

	/**
	 * Returns the first entry of the reply, or null when the reply, its list, or the list contents
	 * are missing.
	 */
	private ShopInfoData getShopInfoData(ShopInfo info) {
		if (info != null && info.getData() != null) {
			if (info.getData().size() > 0) {
				return info.getData().get(0);
			}
		}
		return null;
	}

	/**
	 * The loading dialog is dismissed in onPostExecute in every case, because doInBackground
	 * catches all exceptions and returns null. The UI then shows whatever had been loaded before
	 * the failure.
	 */
	public void loadingData() {
		final Dialog dialog = UIHelper.loadingData(context, null);
		(new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {

					if (shopId != null) {
						ShopInfo sInfo = HttpShopManager.baseShopInfo(
								appContext, shopId);
						shopData = getShopInfoData(sInfo);
						categoryData = HttpCategoryManager.categoryGoodsList(
								appContext, cp);
						// Goods are copied only when the reply status is "success", and only from
						// the first GoodsShopData entry.
						if (categoryData != null
								&& categoryData.getStatus().equals("success")) {
							if (categoryData.getData() != null
									&& categoryData.getData().length > 0) {
								GoodsShopData goodsShop = categoryData
										.getData()[0];
								for (int i = 0; i < goodsShop.getData().length; i++) {
									data.add(goodsShop.getData()[i]);
								}
							}
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				setShopGoods();
				setShopData();
			}
		}).execute();
	}

	/**
	 * Downloads the bitmap off the main thread. Any failure gives null, and null shows the
	 * ic_empty background instead.
	 */
	private void AsyncLoaderImage(final String url, final ImageView image) {
		new AsyncTask<String, Object, Object>() {
			@Override
			protected Object doInBackground(String... params) {
				Bitmap netBitmap = null;
				try {
					netBitmap = appContext.getNetBitmap(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return netBitmap;
			}

			@Override
			protected void onPostExecute(Object result) {
				Bitmap mBitmap = (Bitmap) result;
				if (mBitmap != null) {
					image.setImageBitmap(mBitmap);
				} else {
					image.setBackgroundResource(R.drawable.ic_empty);
				}
			}
		}.execute();
	}
	
}
