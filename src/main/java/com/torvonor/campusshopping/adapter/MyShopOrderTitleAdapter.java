/*
 * Renders a shop owner's orders. Each row shows the buyer's photo, name, phone and address, the
 * order total, a status label and the goods in a nested list. When the transport status is not 1,
 * it also shows a bottom bar whose button asks the host activity to show the order-time popup.
 * Rows are recycled through a ViewHolder, and images come from the shared ImageLoader with a
 * fade-in on first display. addItem appends to the caller's list, which must be followed by a
 * data-change notice.
 */
package com.torvonor.campusshopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.activity.MyShopOrderDetailActivity;
import com.torvonor.campusshopping.activity.MyshopOrderActivity;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.MyOrderGoodsData;
import com.torvonor.campusshopping.bean.OrderTimeData;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.NoScrollListView;
import com.torvonor.campusshopping.widget.OrderTimePopupWindow;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MyShopOrderTitleAdapter extends BaseAdapter {

	private List<MyOrderData> shopcar;
	private Context mContext;
	private Activity ac;
	private OrderTimePopupWindow menuWindow;
	private ListView listView;
	private OrderTimeData[] orderTime;

	public MyShopOrderTitleAdapter(Context context, List<MyOrderData> shopcar , OrderTimeData[] orderTime, Activity ac) {
		this.mContext = context;
		this.shopcar = shopcar;
		this.orderTime = orderTime;
		this.ac = ac;
		// imageLoader is declared below the constructor, but Java runs field initialisers before
		// the constructor body, so it already holds the singleton here.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片缓存在内存中
				.imageScaleType(ImageScaleType.EXACTLY) 
				.cacheOnDisc() // 设置下载的图片缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 构建完成
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public int getCount() {
		return shopcar.size();
	}

	public Object getItem(int position) {
		return shopcar.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		final int kk = position;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.myshoporder_title_items, null);

			mViewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			mViewHolder.userPhone = (TextView) convertView.findViewById(R.id.user_phone);
			mViewHolder.userAddress = (TextView) convertView.findViewById(R.id.user_address);
			mViewHolder.Price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.status = (TextView) convertView.findViewById(R.id.status);
			mViewHolder.shop_layout = (RelativeLayout) convertView.findViewById(R.id.shop_layout);
			mViewHolder.bottom_layout = (RelativeLayout) convertView.findViewById(R.id.bottom_layout);
			mViewHolder.order_btn = (Button) convertView.findViewById(R.id.order_btn);
			mViewHolder.userImage = (ImageView) convertView.findViewById(R.id.user_photo_image);
			mViewHolder.shopcartList = (NoScrollListView) convertView.findViewById(R.id.shopcart_list);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			double p = 0;
			int n = 0;
			// Total is the sum of parsed price times amount; for example, goods at "8" x3 give
			// "24.00". A non-numeric price throws and skips the rest of the binding, including
			// both click handlers.
			MyOrderGoodsData[] ordercart = shopcar.get(position).getGoods();
			for (int j = 0; j < ordercart.length; j++) {
				MyOrderGoodsData info = ordercart[j];
				p += Double.parseDouble(info.getGoodsPrice()) * info.getAmount();
				n += info.getAmount();
			}
			mViewHolder.Price.setText(mContext.getResources().getString(R.string.pd_rmb_symbol,
					String.format("%.2f", p)));

			imageLoader.displayImage(shopcar.get(position).getUserIco(), mViewHolder.userImage, options,
					animateFirstListener);
			mViewHolder.userName.setText(shopcar.get(position).getUserName());
			mViewHolder.userPhone.setText(shopcar.get(position).getMobile());
			mViewHolder.userAddress.setText(shopcar.get(position).getFullAddress());
			
			// Transport status 1 hides the bottom bar and maps order status 1 or 2 to label index
			// 1 and 3 to index 2. Every other case, including any other transport status, stays at
			// index 0.
			int status= 0;
			if (shopcar.get(position).getTransportStatus() ==1 ) {
				mViewHolder.bottom_layout.setVisibility(View.GONE);
				if (shopcar.get(position).getOrderStatus() == 1
						|| shopcar.get(position).getOrderStatus() == 2) {
					status=1;
				} else if (shopcar.get(position).getOrderStatus() == 3) {
					status=2;
				}
			} else {
				mViewHolder.bottom_layout.setVisibility(View.VISIBLE);
			}	
			mViewHolder.status.setText(UIHelper.orderStatus[status]);
			// A new goods adapter is built on every bind, because a recycled nested list may still
			// hold another order's goods.
			MyOrderProAdapter opAdapter = new MyOrderProAdapter(mContext, shopcar.get(position).getGoods());
			mViewHolder.shopcartList.setAdapter(opAdapter);
			// Both listeners are set again on every bind and capture kk, so a recycled row acts on
			// its current order.
			mViewHolder.shop_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyShopOrderDetailActivity.class);
					intent.putExtra("id", shopcar.get(kk).getOrderNO());
					mContext.startActivity(intent);
				}
			});
			// The cast requires the Activity given to the constructor to be a MyshopOrderActivity;
			// the order number tells the popup which order it is for.
			mViewHolder.order_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MyshopOrderActivity)ac).showOrderTimePopup(shopcar.get(kk).getOrderNO());
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}

		return convertView;
	}

	static final class ViewHolder {
		TextView userName, userPhone, userAddress, Price, status;
		ImageView userImage;
		Button order_btn;
		RelativeLayout shop_layout, bottom_layout;
		NoScrollListView shopcartList;
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * This list is static and shared by all instances of this listener class. It is separate
		 * from the list kept by the listener of the same name in CollectShopAdapter.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap is skipped and its URI is not recorded, so a failed load can still
				// fade in later.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 清除已显示图片的记录
	 */
	public void cleanDisplayedImages() {
		// After clearing, every image fades in again on its next load.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * 添加item
	 */
	public void addItem(MyOrderData item) {
		shopcar.add(item);
	}
}
