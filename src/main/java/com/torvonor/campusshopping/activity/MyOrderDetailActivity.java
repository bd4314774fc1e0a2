/*
 * Shows the details of one of the user's own orders. onCreate reads the order id from the
 * launching intent and binds the views. loadingData then fetches the order on a background task,
 * and setShopGoods fills the screen on the UI thread: order times, status icon and label, address,
 * shop logo and name, goods list and a summed total, all from the first entry of the returned
 * array only. The cancel button passes the order number saved by setShopGoods to cancelOrder.
 * After a "success" reply, cancelOrder hides the button and schedules loadingData again through
 * mHandler.
 */
package com.torvonor.campusshopping.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.AppException;
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.adapter.MyOrderProAdapter;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.MyOrderGoodsData;
import com.torvonor.campusshopping.bean.MyOrderHttpInfo;
import com.torvonor.campusshopping.bean.OperateInfo;
import com.torvonor.campusshopping.http.manager.HttpOrderManager;
import com.torvonor.campusshopping.http.manager.HttpUserManager;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.NoScrollListView;

public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back_layout;	
	private TextView head_title;
	
	private String OrderId;//用于获取详细信息(商家，菜品)	
	/**
	 * Written by the loading task on a background thread and read on the UI thread; null until a
	 * load succeeds, and only index 0 is ever used.
	 */
	private MyOrderData[] data;
	
	private ImageView deliverStatusImageView;
	private ImageView shop_img,shop_v;
	private TextView shop_name;
	private TextView order_d_1,order_d_2,order_d_3,order_d_4,order_status;
	private TextView address_1,address_2,address_3;
	private NoScrollListView goods_list;
	private TextView price;
	private Context context=this;
	private Button btnCancelOrder;
	
	/**
	 * Order number of the order on screen, set by setShopGoods; it stays null until an order has
	 * rendered, which makes the cancel click a no-op before then.
	 */
	private String orderNo;
	
	private MyApplication appContext;
	
	private RelativeLayout shop_layout;
	private TextView sendTimeLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_myorder_detail);
		
		this.appContext = (MyApplication)getApplication();

		// headset must run before loadingData because it sets OrderId for the request, and init
		// must bind the views before the task's result reaches setShopGoods.
		headset();
		init();
		
		 loadingData();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*-----------head_click_setting-------------*/
	
	public void headset(){
		
		OrderId=getIntent().getStringExtra("id");
		
		head_title=(TextView)findViewById(R.id.main_head_title);
		head_title.setText(R.string.order_my_title);
		
		back_layout=(LinearLayout)findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
		
	}
	
	/*--------------初始化控件与数据-------------*/

	public void init(){
		deliverStatusImageView = (ImageView)findViewById(R.id.top_img);
		sendTimeLabel = (TextView)findViewById(R.id.text_spend_time);
		goods_list=(NoScrollListView)findViewById(R.id.goods_list);
		order_status=(TextView)findViewById(R.id.order_status);
		
		address_1=(TextView)findViewById(R.id.a_address);
		address_2=(TextView)findViewById(R.id.a_name);
		address_3=(TextView)findViewById(R.id.a_phone);
		
		shop_layout=(RelativeLayout)findViewById(R.id.shop_layout);
		shop_img=(ImageView)findViewById(R.id.shop_img);
		shop_v=(ImageView)findViewById(R.id.shop_v);		
		shop_name=(TextView)findViewById(R.id.shop_name);
		
		order_d_1=(TextView)findViewById(R.id.order_d_1);
		order_d_2=(TextView)findViewById(R.id.order_d_2);
		order_d_3=(TextView)findViewById(R.id.order_d_3);
		order_d_4=(TextView)findViewById(R.id.order_d_4);
		
		btnCancelOrder = (Button)findViewById(R.id.cancel_order);
		btnCancelOrder.setOnClickListener(this);
		price=(TextView)findViewById(R.id.price);
		
		shop_layout.setOnClickListener(this);
		
	}
	
    private void setShopGoods(){
    	
    	// Repeats the check made by the load task, so a direct call with no data only shows the
    	// failure toast.
    	if(data==null||data.length==0){
    		UIHelper.ToastMessage(this, R.string.msg_load_order_failed);
    		return;
    	}
    	MyOrderData mod=data[0];
    	// A null first entry shows the failure toast and leaves every view as it was.
    	if(mod==null){
    		UIHelper.ToastMessage(this, R.string.msg_load_order_failed);
    	}else{
    		order_d_1.setText(getResources().getString(R.string.order_d_1,mod.getOrderNO()));
			// Missing times become empty text in the formatted string rather than the word null.
			order_d_2.setText(getResources().getString(R.string.order_d_2,mod.getCreateTime()==null ? "" : mod.getCreateTime()));
			order_d_3.setText(getResources().getString(R.string.order_d_3,mod.getShippingTime()==null ? "" : mod.getShippingTime()));
			order_d_4.setText(getResources().getString(R.string.order_d_4,mod.getReceiveTime()==null ? "" : mod.getReceiveTime()));
			
			// For example, a server value of 1 becomes local status 2, which shows the cancel
			// button and the waiting icon.
			int status = mod.getOrderStatus() + 1; // 后台状态值加1后对应本地定义
			// Only local status 2 allows cancelling. Status 3 shows the order remark in the
			// send-time label instead, and any other status hides both, the button as INVISIBLE so
			// it keeps its layout space.
			if(status==2 || status==3){
				if (status == 2) {
					btnCancelOrder.setVisibility(View.VISIBLE);
					sendTimeLabel.setVisibility(View.GONE);
				}else {
					btnCancelOrder.setVisibility(View.GONE);
					sendTimeLabel.setVisibility(View.VISIBLE);
					sendTimeLabel.setText(mod.getRemark());
				}				
			}else {
				btnCancelOrder.setVisibility(View.INVISIBLE);
				sendTimeLabel.setVisibility(View.GONE);
			}		
			orderNo = mod.getOrderNO();
			
			// Only 2 and 3 have icons of their own; every other value, including 4, shows the
			// complete icon.
			switch(status){
			case 2:
				deliverStatusImageView.setImageResource(R.drawable.icon_order_details_wait);
				break;
			case 3:
				deliverStatusImageView.setImageResource(R.drawable.icon_order_delivery);
				break;
			case 4:
				deliverStatusImageView.setImageResource(R.drawable.icon_order_details_complete);
				break;				
			case 0:
				deliverStatusImageView.setImageResource(R.drawable.icon_order_details_complete);
				break;		
			case 1:
				deliverStatusImageView.setImageResource(R.drawable.icon_order_details_complete);
				break;
			default:
				deliverStatusImageView.setImageResource(R.drawable.icon_order_details_complete);
				break;
			}
			// Clamps the index so any status at or past the end of UIHelper.orderStatus reads its
			// last entry.
			if(status >= UIHelper.orderStatus.length) {
				status = UIHelper.orderStatus.length - 1;
			}
			order_status.setText(UIHelper.orderStatus[status]);
			address_1.setText(mod.getFullAddress());
			address_2.setText(mod.getUserName());
			address_3.setText(mod.getMobile());
						
			// The logo loads on a separate task, so the remaining views are filled without waiting
			// for it.
			AsyncLoaderImage(mod.getShoplogo(), shop_img);
			shop_name.setText(mod.getShopName());
			
			// The total is recomputed from the goods: prices "3.5" x 2 and "4" x 1 give 11.00,
			// formatted to two decimals inside the RMB string. Each price string must parse as a
			// double.
			double p = 0;
			MyOrderGoodsData[] ordercart = mod.getGoods();
			for (int j = 0; j < ordercart.length; j++) {
				MyOrderGoodsData info = ordercart[j];
				p += Double.parseDouble(info.getGoodsPrice()) * info.getAmount();			
			} 
			price.setText(getResources().getString(R.string.pd_rmb_symbol, String.format("%.2f", p)));
			
			MyOrderProAdapter opAdapter=new MyOrderProAdapter(context,mod.getGoods());
			goods_list.setAdapter(opAdapter);
			
    	}	
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_layout:
			finish();
			break;
		case R.id.cancel_order:
			// Taps before the first successful render are ignored because orderNo is still null.
			if(orderNo != null) {
				cancelOrder(orderNo);
			}
			break;
		case R.id.shop_layout:// 查看商家
			if(data != null && data.length > 0) {
				Intent intent=new Intent(this, ShopMainActivity.class);
				// The shop id goes to ShopMainActivity as a string extra under "shopid".
				intent.putExtra("shopid", "" + data[0].getShopId());
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Shows a loading dialog while the detail request runs. Called from onCreate and again after a
	 * successful cancel.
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
			    try{
			    	// Any exception leaves data unchanged and returns null. On a reload after
			    	// cancelling, a failed request keeps the previous order without redrawing it.
			    	MyOrderHttpInfo info =  HttpUserManager.getMyOrderDeatail(appContext,OrderId);
				    data = info.getData();
				    return "ok";
			    }catch(AppException exp){
			    	exp.printStackTrace();
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				return null;
			}

			@Override
			protected void onPostExecute(String result) {		
				dialog.dismiss();
				// Rendering runs on the UI thread only when this request loaded something.
				// Otherwise the failure toast is shown.
				if("ok".equals(result)&&data!=null&&data.length>0){
					setShopGoods();
				}else{
					UIHelper.ToastMessage(context, R.string.msg_load_order_failed);
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches the bitmap through appContext.getNetBitmap off the UI thread and sets it on the
	 * given view. On a null result or any exception, it sets ic_empty as the view's background
	 * instead.
	 */
	private void AsyncLoaderImage(final String url,final ImageView image){   
        
        new AsyncTask<String, Object, Object>() {
        	@Override
        	protected Object doInBackground(String... params) {
        		try {
        			return appContext.getNetBitmap(url);

        		} catch (Exception e) {
        			e.printStackTrace();			
        		}
        		return null;
        	}

        	@Override
        	protected void onPostExecute(Object result) {
        		Bitmap bitmap = (Bitmap) result;
        		if(bitmap != null) {
        			image.setImageBitmap(bitmap);
        		}             
        		else{
        			image.setBackgroundResource(R.drawable.ic_empty);
        		}
        	}
        }.execute();

    }    
	
	/**
	 * Sends the cancel request for the given order number together with the logged-in user id.
	 * Only a status equal to "success" (ignoring case) counts as cancelled. A null reply or any
	 * exception shows the cancel-failed toast.
	 */
	public void cancelOrder(final String orderId) {
		final Dialog dialog = UIHelper.loadingData(context, null);			
	    new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}
			
			@Override
			protected String doInBackground(String... params) {
			    try{
			    	OperateInfo op = HttpOrderManager.cancelOrder(appContext, appContext.getLoginUid(), orderId);
			    	if(op != null) {
			    		return op.getStatus();
			    	}
			    }catch(AppException exp){
			    	exp.printStackTrace();
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				return null;
			}

			@Override  
            protected void onPostExecute(String result) {
				if(dialog != null) {
					dialog.dismiss();
				}
				if("success".equalsIgnoreCase(result)) {
					// The button is hidden at once so it cannot be tapped again while the reload
					// is pending.
					btnCancelOrder.setVisibility(View.INVISIBLE);
					// 取消成功后稍后重新加载订单详情
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingData();
						}
					}, 100L);
				}else {
					UIHelper.ToastMessage(appContext, R.string.msg_failed_cancel_order);
				}
            }

		}.execute();
	} 
	
	/**
	 * Created while the activity is constructed on the main thread, so delayed runnables posted
	 * here run on the UI thread.
	 */
	private Handler mHandler = new Handler();

}
