/*
 * Shows a checkout screen for the cart groups held by the application object, totals their price,
 * loads a delivery address in the background and submits one order line per cart item. The cart is
 * read once in onCreate before init, because setPrice and setList both walk it. getDefaultAddr
 * then fills addrInfoData on a background task, and postCartOrder later reads that field for the
 * address id. When the server answers "success", the submitted items are removed from the local
 * cart database, a cart broadcast is sent and the activity finishes with a result code.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.OrderShopAdapter;
import com.torvonor.campusshopping.bean.AddrInfoData;
import com.torvonor.campusshopping.bean.OrderInfoData;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.http.manager.HttpOrderManager;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.ListHelper;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrderActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = this;
	private LinearLayout back_layout;
	private TextView head_title;
	private Button order_btn;
	private ListView order_list;
	private TextView price;
	private TextView a_name;
	private TextView a_phone;
	private TextView a_address;

	private OrderShopAdapter osAdapter;

	private MyApplication appContext;
	private AddrInfoData addrInfoData = new AddrInfoData();
	/**
	 * Passed to getAddr as the address to fetch; nothing in this class changes it from 0.
	 */
	private int addrId = 0;

	/**
	 * Outer list of groups, each an inner list of cart items; each inner list is handed whole to
	 * DatabaseUtil.deleteShopCar after a successful order.
	 */
	List<List<ShopCarInfo>> ordercart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_order);

		appContext = (MyApplication) getApplication();
		// Must run before init, since setPrice and setList iterate ordercart straight away.
		loadOrderCart();
		init();
		getDefaultAddr();
	}

	private void loadOrderCart() {
		ordercart = appContext.getOrdercart();
	}

	public void init() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.order_title);
		back_layout.setOnClickListener(this);

		order_list = (ListView) findViewById(R.id.order_goods_list);
		price = (TextView) findViewById(R.id.price);
		a_address = (TextView) findViewById(R.id.a_address);
		a_name = (TextView) findViewById(R.id.a_name);
		a_phone = (TextView) findViewById(R.id.a_phone);

		order_btn = (Button) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(this);

		setPrice();
		setList();
	}

	private void setPrice() {
		double p = 0.0;
		for (int i = 0; i < ordercart.size(); i++) {
			for (int j = 0; j < ordercart.get(i).size(); j++) {
				ShopCarInfo info = ordercart.get(i).get(j);
				// The price is stored as a string, so it is parsed per item; for example a price
				// of "3.50" with 2 units adds 7.0, which is shown as "7.00" inside the currency
				// string.
				p += Double.parseDouble(info.getGoodsPrice())
						* info.getGoodsNum();
			}
		}
		price.setText(getResources().getString(R.string.pd_rmb_symbol,
				String.format("%.2f", p)));
	}

	private void setList() {
		osAdapter = new OrderShopAdapter(mContext, ordercart, order_list);
		order_list.setAdapter(osAdapter);
		ListHelper.setHeight(order_list);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initAddr() {
		a_address.setText(addrInfoData.getFullAddress());
		a_name.setText(addrInfoData.getUserName());
		a_phone.setText(addrInfoData.getMobile());
	}

	private void getDefaultAddr() {
		final Dialog dialog = UIHelper.loadingData(mContext);
		// The dialog is dismissed in onPostExecute on every path, whether or not an address came
		// back.
		dialog.show();
		AsyncTask<Void, Void, AddrInfoData> getAddrTask = new AsyncTask<Void, Void, AddrInfoData>() {
			@Override
			protected void onPostExecute(AddrInfoData result) {
				// A null result leaves the address views as they were.
				if (result != null) {
					addrInfoData = result;
					initAddr();
				}
				dialog.dismiss();
			};

			@Override
			protected AddrInfoData doInBackground(Void... params) {
				try {
					addrInfoData = HttpOrderManager.getAddr(appContext,
							appContext.getLoginUid() + "", addrId).getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns the field, so after a failed request (or an empty reply) the previous
				// value is returned and shown again.
				return addrInfoData;
			}
		};
		getAddrTask.execute();
	}

	private String[] postCartOrder() throws AppException, JSONException {
		List<OrderInfoData> infoList = new ArrayList<OrderInfoData>();
		for (int i = 0; i < ordercart.size(); i++) {
			for (int j = 0; j < ordercart.get(i).size(); j++) {
				ShopCarInfo cart = ordercart.get(i).get(j);
				OrderInfoData info = new OrderInfoData();
				// The field becomes null when the reply's getData() is null; lines then go out
				// without an address id.
				if (addrInfoData != null)
					info.setAddressId(addrInfoData.getAddressId());
				info.setAmount(cart.getGoodsNum() + "");
				info.setGoodsId(cart.getGoodsId());
				info.setGoodsPrice(cart.getGoodsPrice());
				info.setMessage("");
				info.setbGoodsId("");
				// The cart keeps the shop id as a string, while the order line takes an int.
				info.setShopId(Integer.parseInt(cart.getShopId()));
				info.setUnit(cart.getGoodsUnit());
				info.setUserId(appContext.getLoginUid());
				infoList.add(info);
			}
		}
		// The returned array is read by postOrder, with index 0 as the status and index 1 as the
		// message to show.
		return HttpOrderManager.postOrder(appContext, infoList);

	}

	private void delectCarGoods() {
		for (int i = 0; i < ordercart.size(); i++) {
			DatabaseUtil.deleteShopCar(mContext, ordercart.get(i));
		}
	}

	private void sendCart() {
		// The same action string is broadcast by ProductDetailActivity after it adds to the cart.
		Intent intent = new Intent("com.torvonor.campusshopping.broadcast.CartBroadcast");
		sendBroadcast(intent);
	}
	
	/**
	 * A null result (an exception was caught in doInBackground) or an empty reply shows the
	 * generic error. Any other result toasts the server message in result[1].
	 */
	private void postOrder() {
		final Dialog requestDialog = UIHelper.loadingData(mContext,
				R.string.msg_submit_order, false);
		requestDialog.show();
		AsyncTask<Void, Void, String[]> postOrderTask = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected void onPostExecute(String[] result) {
				requestDialog.dismiss();
				if (result != null && result[0] != null) {
					if (result[0].equals("success")) {
						// The result code is set before finish so the calling screen receives it,
						// then the local items are deleted and the broadcast is sent; the toast
						// below still shows after finish.
						setResult(AppConfig.ACTIVITY_CAR_CODE);
						delectCarGoods();
						sendCart();
						finish();
					}
					UIHelper.ToastMessage(mContext, result[1]);
				} else {
					UIHelper.ToastMessage(mContext, R.string.msg_order_err);
				}
			};

			@Override
			protected String[] doInBackground(Void... params) {
				// Stays null when either checked exception is caught, which onPostExecute reports
				// as the generic order error.
				String[] result = null;
				try {
					result = postCartOrder();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		postOrderTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.order_btn:
			postOrder();
			break;
		default:
			break;
		}
	}

}
