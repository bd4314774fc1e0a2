/*
 * Shows one order to the shop side and lets it move the order to status 2. onCreate reads the
 * order id, binds the views and starts loadingData. That task fetches the order detail and then
 * the list of delivery time slots, after which setShopGoods fills the order number, a status
 * label, the address, the goods list and the total. The order button opens OrderTimePopupWindow
 * built from those slots. Clicking one of its items runs postOrder, which sends the chosen time id
 * and closes the screen when the reply status is "success".
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.MyOrderProAdapter;
import com.torvonor.campusshopping.bean.LoginHttpInfo;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.MyOrderGoodsData;
import com.torvonor.campusshopping.bean.MyOrderHttpInfo;
import com.torvonor.campusshopping.bean.OrderParams;
import com.torvonor.campusshopping.bean.OrderTimeData;
import com.torvonor.campusshopping.bean.OrderTimeInfo;
import com.torvonor.campusshopping.http.manager.HttpOrderManager;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.NoScrollListView;
import com.torvonor.campusshopping.widget.OrderTimePopupWindow;

public class MyShopOrderDetailActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back_layout;
	private TextView head_title;
	private String OrderId;
	private MyOrderData[] data;
	private TextView order_d_1, order_d_2, order_d_3, order_d_4;
	private TextView address_1, address_2, address_3;
	private NoScrollListView goods_list;
	private TextView price, order_status;
	private Context context = this;
	private Button confir_btn;
	private MyApplication appContext;
	/**
	 * Time slots from the second request. Stays null if that request fails or does not report
	 * "success", and is then handed to the popup as null.
	 */
	private OrderTimeData[] orderTime;
	/**
	 * Replaced on every showOrderTimePopup call; postOrder reads the selection from the most
	 * recent one.
	 */
	private OrderTimePopupWindow menuWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoporder_detail);
		this.appContext = (MyApplication) getApplication();
		headset();
		init();
		loadingData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/* -----------head_click_setting------------- */

	public void headset() {

		OrderId = getIntent().getStringExtra("id");
		
		head_title = (TextView) findViewById(R.id.main_head_title);
		head_title.setText(R.string.order_my_title);

		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);

	}

	/* --------------初始化控件与数据------------- */

	public void init() {
		goods_list = (NoScrollListView) findViewById(R.id.goods_list);
		order_status = (TextView) findViewById(R.id.order_status);
		address_1 = (TextView) findViewById(R.id.a_address);
		address_2 = (TextView) findViewById(R.id.a_name);
		address_3 = (TextView) findViewById(R.id.a_phone);
		order_d_1 = (TextView) findViewById(R.id.order_d_1);
		order_d_2 = (TextView) findViewById(R.id.order_d_2);
		order_d_3 = (TextView) findViewById(R.id.order_d_3);
		order_d_4 = (TextView) findViewById(R.id.order_d_4);
		price=(TextView)findViewById(R.id.price);
		confir_btn = (Button)findViewById(R.id.order_btn);

		confir_btn.setOnClickListener(this);
		
	}
	
    /**
     * Called only when data is non-empty, and shows entry 0 alone.
     */
    private void setShopGoods() {
    	
    	MyOrderData mod = data[0];
    	
		order_d_1.setText(getResources().getString(R.string.order_d_1,
				mod.getOrderNO()));
		
		// Index into UIHelper.orderStatus. It stays 0 unless the transport status is 1 and the
		// server order status is 1 or 2 (giving 1) or 3 (giving 2).
		int status = 0; // 定义：未处理...
		
		if(mod.getTransportStatus()==1){// 配送
			if(mod.getOrderStatus()==1 || mod.getOrderStatus()==2){ 
				// 待处理
				status = 1;
			}else if(mod.getOrderStatus()==3){ 
				status = 2; // 配送中
			}
		}else{
			// The order button is made visible only when the transport status is not 1; otherwise
			// the layout's own visibility stands.
			confir_btn.setVisibility(View.VISIBLE);
		}
		
		order_status.setText(UIHelper.orderStatus[status]);
		address_1.setText(mod.getFullAddress());
		address_2.setText(mod.getUserName());
		address_3.setText(mod.getMobile());

		// Same sum as in the customer screen: price string parsed as a double times amount, shown
		// to two decimals.
		double p = 0;
		MyOrderGoodsData[] ordercart = mod.getGoods();
		for (int j = 0; j < ordercart.length; j++) {
			MyOrderGoodsData info = ordercart[j];
			p += Double.parseDouble(info.getGoodsPrice()) * info.getAmount();			
		} 
		price.setText(getResources().getString(R.string.pd_rmb_symbol, String.format("%.2f", p)));
		
		MyOrderProAdapter opAdapter = new MyOrderProAdapter(context,
				mod.getGoods());
		goods_list.setAdapter(opAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.shop_layout:// 查看商家
			Intent intent = new Intent(this, ShopMainActivity.class);
			intent.putExtra("shopid", "" + data[0].getShopId());
			startActivity(intent);
			break;
		case R.id.order_btn:
			showOrderTimePopup();
			break;
		}
	}

	/**
	 * Both requests share one try block. An exception in the detail request skips the time-slot
	 * request, while a failure in the slot request keeps the data already set, which still
	 * renders.
	 */
	public void loadingData() {
		final Dialog dialog = UIHelper.loadingData(context, null);
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					MyOrderHttpInfo info = HttpUserManager.getMyOrderDeatail(appContext, OrderId);
					data = info.getData();
					OrderTimeInfo tinfo = HttpOrderManager.getOrderTimeInfo(appContext);
					if(tinfo != null && tinfo.getStatus().equals("success")) {
						orderTime = tinfo.getData();
					}

				} catch (AppException exp) {
					exp.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always returns null, so onPostExecute decides from data alone.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (data != null && data.length>0) {
					setShopGoods();
				} else {
					UIHelper.ToastMessage(context, R.string.msg_load_order_failed);
				}
			}
		}.execute();
	}
	
	/**
	 * Builds OrderParams for OrderId with status 2 and the application's shop id, and treats the
	 * reply as a LoginHttpInfo.
	 */
	private void postOrder(){// 实际上没有提交订单，只有改状态接口
		
		AsyncTask<Void, Void, Object> changeStatusTask = new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					LoginHttpInfo info = (LoginHttpInfo) result;
					// A "success" status finishes the activity; the server's message is toasted
					// either way.
					if(info.getStatus().equals("success")){
						MyShopOrderDetailActivity.this.finish();
					}
					UIHelper.ToastMessage(context, info.getMessage());
				} else {
					// A null result covers both a null reply and any exception in the request.
					UIHelper.ToastMessage(context, R.string.msg_order_err);
				}
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
						OrderParams op = new OrderParams();
						op.setOrdersNo(OrderId);
						op.setShopId(appContext.getShopId());
						// menuWindow is read on the background thread. It must already be set by
						// showOrderTimePopup, which always runs before this task is started.
						op.setTimeId(menuWindow.selectOrderTimeNum());
						op.setStatus(2);
						
						return HttpOrderManager.changeOrderStatus(appContext, op);
					
				} catch (AppException e) {
					e.printStackTrace();				
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return null;
			}
		};
		
		changeStatusTask.execute();
	}
	
	public void showOrderTimePopup() {
		// The popup receives this activity as a listener argument and itemsOnClick for its items.
		menuWindow = new OrderTimePopupWindow(context, this, itemsOnClick, orderTime);
		// Anchored at the bottom centre of the view with id main.
		menuWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Starts postOrder before dismissing the popup; the task reads the selected time id later, on
	 * its background thread.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			postOrder();
			menuWindow.dismiss();
		}

	};
}
