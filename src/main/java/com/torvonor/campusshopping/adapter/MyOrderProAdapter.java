/*
 * Lists the goods of one order. Each row shows the image, name, unit price and quantity through
 * string resources, plus a subtotal computed from quantity and price. Rows reuse views through a
 * ViewHolder, and images load asynchronously with the shared first-display fade listener.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.MyOrderGoodsData;

/**
 * 订单中的商品列表：每行显示图片、名称、单价、数量和小计（数量×单价）。
 */
public class MyOrderProAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null is allowed; getCount reports 0 for it.
	 */
	private MyOrderGoodsData[] data = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shares HomeImageAdapter's static list of shown URIs, so an image already faded in on another
	 * screen appears here without animation.
	 */
	private ImageLoadingListener animateFirstListener = new HomeImageAdapter.AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public MyOrderProAdapter(Context context, MyOrderGoodsData[] goods) {
		mContext = context;
		this.data = goods;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Same options as the other adapters: a stub while loading, separate drawables for empty
		// and failed URIs, and memory and disk caching.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisc()
			.displayer(new SimpleBitmapDisplayer())
			.build();
	}

	@Override
	public int getCount() {
		return data != null ? data.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// The index must lie in 0..length-1; positions are not wrapped as in the home carousel.
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// Inflated without a parent. Later calls reuse the row and its tagged ViewHolder.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_cart_items, null);
			mViewHolder.tvName = (TextView) convertView.findViewById(R.id.pro_name);
			mViewHolder.tvImageView = (ImageView) convertView.findViewById(R.id.pro_img);
			mViewHolder.tvPrice = (TextView) convertView.findViewById(R.id.pro_price);
			mViewHolder.allPrice = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.tvNum = (TextView) convertView.findViewById(R.id.pro_num);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		MyOrderGoodsData goods = data[position];
		try {
			imageLoader.displayImage(goods.getGoodsImg() + "", mViewHolder.tvImageView, options, animateFirstListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewHolder.tvName.setText(goods.getGoodsName() + "");
		// Price and amount are passed as format arguments to the order_price and order_num
		// resources.
		mViewHolder.tvPrice.setText(mContext.getResources().getString(R.string.order_price, goods.getGoodsPrice()));
		mViewHolder.tvNum.setText(mContext.getResources().getString(R.string.order_num, goods.getAmount()));
		// 小计 = 数量 × 单价，与订单详情页合计的算法一致
		double price = goods.getAmount() * Double.parseDouble(goods.getGoodsPrice());
		// GoodsPrice must be numeric text. For example, amount 3 and price "2.50" give 7.5, which
		// is formatted with two decimals as "7.50" inside the pd_rmb_symbol resource.
		mViewHolder.allPrice.setText(mContext.getResources().getString(R.string.pd_rmb_symbol, String.format("%.2f", price)));
		return convertView;
	}

	static final class ViewHolder {
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;
		ImageView tvImageView;
		TextView allPrice;
	}
}
