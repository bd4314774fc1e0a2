/*
 * Shows one product, found by the "id" extra, with its shop details, a favourite check box and an
 * add-to-cart popup that writes items into the local cart database. GetDataTask runs the goods and
 * shop requests on a plain thread and stores mData, mBitmap and shopData in fields. It then posts
 * a Message whose what code (1 loaded, 0 refused, -1 exception) the UI-thread Handler turns into
 * setData and setShopData or into a toast. setData starts the image load and a type-3 getFav that
 * reads the favourite state. The shop layout and the add-cart flow both read mData, so they depend
 * on a finished load. Opening the shop screen with request code 1001 can return a new id that
 * reloads the page.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.BlongDataInfo;
import com.torvonor.campusshopping.bean.FavLike;
import com.torvonor.campusshopping.bean.GoodsInfo;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.bean.ShopInfo;
import com.torvonor.campusshopping.bean.ShopInfoData;
import com.torvonor.campusshopping.http.manager.HttpProductManager;
import com.torvonor.campusshopping.http.manager.HttpShopManager;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.AddCartPopupWindow;

import java.util.List;

public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext = this;
	private LinearLayout back_layout;
	private TextView head_title;
	private ImageView image;
	private TextView pro_name;
	private TextView pro_price;
	private CheckBox pro_storeup;
	private TextView pro_delivery;
	private TextView pro_pay;
	private TextView pro_seven;
	private TextView shop_name;
	private TextView shop_address;
	private TextView shop_status;
	private TextView shop_d_1;
	private TextView shop_d_2;
	private TextView shop_d_3;
	private TextView pro_detail;
	private Button addcart_btn;
	private TextView shopcar_count;
	private RelativeLayout shop_layout;
	private ImageView shop_img;

	private ImageButton cart_btn;
	
	private GoodsInfoData mData;
	private Bitmap mBitmap;
	private MyApplication appContext;
	private String id;
	/**
	 * Quantity chosen in the popup; addToCart sets it before setShopCarInfo reads it.
	 */
	private int shopNum;
	private AddCartPopupWindow menuWindow;
	private ShopCarInfo shopCarInfo;
	private ShopInfoData shopData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_product_detail);

		appContext = (MyApplication) getApplication();
		getDataIntent();
		init();
		GetDataTask();
	}

	private void getDataIntent() {
		id = getIntent().getStringExtra("id");
	}

	private ShopInfoData getShopInfoData(ShopInfo sh) {
		// Gives the first shop entry, or null when the reply, its data or the list is missing or
		// empty; setShopData then does nothing.
		return sh != null && sh.getData() != null && sh.getData().size() > 0 ? sh.getData().get(0) : null;
	}

	public void init() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.pro_title);
		back_layout.setOnClickListener(this);

		image = (ImageView) findViewById(R.id.pro_img);
		pro_name = (TextView) findViewById(R.id.pro_name);
		pro_price = (TextView) findViewById(R.id.pro_price);
		pro_storeup = (CheckBox) findViewById(R.id.check_storeup);
		pro_delivery = (TextView) findViewById(R.id.pro_delivery);
		pro_pay = (TextView) findViewById(R.id.pro_pay);
		pro_seven = (TextView) findViewById(R.id.pro_seven);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_address = (TextView) findViewById(R.id.shop_address);
		shop_status = (TextView) findViewById(R.id.status_text);
		shop_d_1 = (TextView) findViewById(R.id.shop_d_1);
		shop_d_2 = (TextView) findViewById(R.id.shop_d_2);
		shop_d_3 = (TextView) findViewById(R.id.shop_d_3);
		pro_detail = (TextView) findViewById(R.id.pro_detail);
		addcart_btn = (Button) findViewById(R.id.addcart_btn);
		shopcar_count = (TextView) findViewById(R.id.shopcar_count);
		shop_layout = (RelativeLayout) findViewById(R.id.shop_layout);
		shop_img = (ImageView) findViewById(R.id.shop_img);

		cart_btn = (ImageButton) findViewById(R.id.cart_button);
		cart_btn.setOnClickListener(this);
		
		addcart_btn.setOnClickListener(this);
		pro_storeup.setOnClickListener(this);
		shop_layout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the cart badge reflects additions made
		// elsewhere.
		UIHelper.setShopcarCount(mContext, appContext, shopcar_count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.cart_button:
			UIHelper.redirectToCart(mContext);
			break;
		case R.id.shop_layout:
			Intent intent = new Intent(this, ShopMainActivity.class);
			intent.putExtra("shopid", mData.getShopId());
			// Request code 1001 is the one onActivityResult checks for a returned product id.
			intent.putExtra("ShouldCloseMe", 1);
			startActivityForResult(intent, 1001);
			break;
		case R.id.addcart_btn:
			showAddCart();
			break;
		case R.id.check_storeup:
			// The click has already toggled the box, so checked sends type 1 and unchecked sends
			// type 2. If the request throws or is refused, the handler flips the box back.
			getFav(pro_storeup.isChecked() ? 1 : 2);
			break;
		case R.id.register_btn:
			Intent intent2 = new Intent(mContext, Register2Activity.class);
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001
				&& resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			// Replaces the product id and reloads the whole page for it; a null Intent is ignored.
			id = data.getStringExtra("id");
			GetDataTask();
		}
	}

	private void GetDataTask() {
		final Dialog dialog = UIHelper.loadingData(mContext);
		dialog.show();
		// Created on the UI thread, so handleMessage runs there and may touch views; the dialog
		// closes on every outcome.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					setData();
					setShopData();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(
							mContext,
							getString(
									R.string.msg_get_goods_info_fail, msg.obj));
				} else if (msg.what == -1) {
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(mContext);
					else
						UIHelper.ToastMessage(mContext,
								getString(R.string.msg_other_exception));
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					GoodsInfo goodsInfo = HttpProductManager.goodsInfo(
							appContext, Integer.parseInt(id));
					List<GoodsInfoData> ms = goodsInfo.getData();
					if (ms != null && ms.size() > 0)
						mData = ms.get(0);
					if (goodsInfo != null
							&& goodsInfo.getStatus().equals("success")) {
						if (mData != null && mData.getGoodsImg() != null) {
							String imageURL = mData.getImagesufix()
									+ mData.getGoodsImg();
							// Fetched here, on the worker thread, only for the add-cart popup; the
							// visible image is loaded separately in setData.
							mBitmap = appContext.getNetBitmap(imageURL);
						}
						if (mData != null && mData.getSaleNum().equals(""))
							mData.setSaleNum("0");
						ShopInfo sInfo = HttpShopManager.baseShopInfo(
								appContext, mData.getShopId());
						shopData = getShopInfoData(sInfo);
						msg.what = 1;
						msg.obj = goodsInfo;
					} else {
						msg.what = 0;
						// The error code is formatted into msg_get_goods_info_fail by the handler.
						msg.obj = goodsInfo.getErrorCode();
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

	private  void AsyncLoaderImage(final String url, final ImageView image) {
		new AsyncTask<String, Object, Object>() {
			@Override
			protected Object doInBackground(String... params) {
				Bitmap netBitmap;
				try {
					// Any failure yields null, which makes onPostExecute show the ic_empty
					// background instead.
					netBitmap = appContext.getNetBitmap(url);
				} catch (Exception e) {
					e.printStackTrace();
					netBitmap = null;
				}
				return netBitmap;
			}

			@Override
			protected void onPostExecute(Object result) {
				Bitmap bitmap = (Bitmap) result;
				if (bitmap != null)
					image.setImageBitmap(bitmap);
				else
					image.setBackgroundResource(R.drawable.ic_empty);
			}
		}.execute();
	}
	
	// type 1 and 2 change the favourite state; type 3 only reads it back into the check box
	private void getFav(final int type) {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For type 3 a refused reply unchecks the box and an exception changes nothing and
				// shows no toast; only types 1 and 2 report network trouble.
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
						pro_storeup.setChecked(!pro_storeup.isChecked());
						UIHelper.ToastMessage(mContext,
								R.string.network_not_connected);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					FavLike fl = HttpProductManager.favLike(appContext,
							appContext.getLoginUid() + "", id, type);
					if (fl != null && fl.getStatus().equals("success")) {
						msg.what = 1;
						msg.obj = fl;
					} else {
						msg.what = 0;
						msg.obj = fl.getErrorCode();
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

	private void setData() {
		pro_name.setText(mData.getGoodsName());
		pro_price.setText(getResources().getString(R.string.pd_rmb_symbol, mData.getGoodsPrice()));
		shop_name.setText(mData.getShopName());
		shop_address.setText(mData.getDormitory());
		pro_detail.setText(mData.getGoodsInfo());
		String imageURL = mData.getImagesufix() + mData.getGoodsImg();
		AsyncLoaderImage(imageURL, image);
		// Called after each load so the box matches the server's state for the current id.
		getFav(3);
	}
	
	private void setShopData() {
		if (shopData != null) {
			// openStatus is used directly as an index into UIHelper.shopStatus.
			shop_status.setText(UIHelper.shopStatus[shopData.getOpenStatus()]);
			shop_name.setText(shopData.getShopName());
			shop_address.setText(shopData.getAddress());
			// The value is parsed as a double and truncated, so "125.7" becomes 125 and is shown
			// as 2'5''; if parsing fails the view keeps its old text.
			if (shopData.getAverageTime().length() > 0) {
				try {
					shop_d_1.setText(setTime((int) (Double
							.parseDouble(shopData.getAverageTime()))));
				} catch (Exception e) {

				}
			}
			shop_d_2.setText(setTime(shopData.getDeTime()));
			shop_d_3.setText(shopData.getGoodsRate());
			AsyncLoaderImage(shopData.getShoplogo(), shop_img);
		}
	}

	/**
	 * Values from 60 up are split by 60, so 125 gives 2'5''. Smaller values are shown alone, so 45
	 * gives 45''.
	 */
	private String setTime(int t) {
		String s;
		if (t >= 60) {
			s = t / 60 + "'" + t % 60 + "''";
		} else {
			s = t % 60 + "''";
		}
		return s;
	}

	private void showAddCart() {
		// Receives the bitmap loaded in GetDataTask, which is null when the product has no image.
		menuWindow = new AddCartPopupWindow(mContext, this, itemsOnClick,
				mData, mBitmap);
		menuWindow.showAtLocation(findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			// The popup closes on any click inside it, but only its addcart_btn adds to the cart.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.addcart_btn:
				addToCart();
				break;
			default:
				break;
			}
		}

	};
	
	private void sendCart() {
		Intent intent = new Intent("com.torvonor.campusshopping.broadcast.CartBroadcast");
		sendBroadcast(intent);
	}

	private void addToCart() {
		shopNum = menuWindow.selectGoodsNum();
		BlongDataInfo bd = menuWindow.getSelectedBlongData();
		// Stock is checked before login: a stock of "3" with 5 chosen gives the stock toast, and 3
		// chosen goes on to the login check.
		if (Integer.parseInt(mData.getGoodsNum()) >= shopNum) {
			if (appContext.isLogin()) {
				setShopCarInfo(bd);
				UIHelper.setShopcarCount(mContext, appContext, shopcar_count);
				sendCart();
				UIHelper.ToastMessage(mContext, "成功加入购物车");
			} else {
				UIHelper.redirectToLogin(mContext);
			}
		} else {
			UIHelper.ToastMessage(mContext, " 库存没有亲想要的那么多哦~");
		}
	}

	private void setShopCarInfo(BlongDataInfo bd) {
		if (mData != null) {
			// When the seller's user id equals the logged-in user, nothing is stored and a toast
			// is shown instead.
			if (mData.getSuserId() != appContext.getLoginUid()) {
				shopCarInfo = new ShopCarInfo();
				shopCarInfo.setGoodsId(Integer.parseInt(mData.getGoodsId()));
				shopCarInfo.setGoodsImgUrl(mData.getImagesufix()
						+ mData.getGoodsImg());
				shopCarInfo.setGoodsName(mData.getGoodsName());
				shopCarInfo.setGoodsNum(shopNum);
				shopCarInfo.setShopId(mData.getShopId());
				shopCarInfo.setGoodsUnit(mData.getUnit());
				shopCarInfo.setGoodsPrice(mData.getGoodsPrice());
				shopCarInfo.setUserId(appContext.getLoginUid());
				shopCarInfo.setShopName(mData.getShopName());
				DatabaseUtil.setShopCar(mContext, shopCarInfo);
				// A bundled item picked in the popup is stored as its own cart row with quantity
				// 1, no image and the main product's shop and unit.
				if (bd != null) {
					ShopCarInfo bdCarInfo = new ShopCarInfo();
					bdCarInfo.setGoodsId(bd.getbGoodsId());
					bdCarInfo.setGoodsImgUrl(null);
					bdCarInfo.setGoodsName(bd.getGoodsName());
					bdCarInfo.setGoodsNum(1);
					bdCarInfo.setShopId(mData.getShopId());
					bdCarInfo.setGoodsUnit(mData.getUnit());
					bdCarInfo.setGoodsPrice(bd.getbGoodsPrice() + "");
					bdCarInfo.setUserId(appContext.getLoginUid());
					bdCarInfo.setShopName(mData.getShopName());
					DatabaseUtil.setShopCar(mContext, bdCarInfo);
				}
			} else {
				UIHelper.ToastMessage(mContext, "不可购买自家商品哦,亲!");
			}
		} else {
			UIHelper.ToastMessage(mContext, "无法获取商品信息");
		}
	}
}
