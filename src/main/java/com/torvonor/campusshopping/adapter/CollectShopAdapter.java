/*
 * Binds a list of collected shops to rows showing the shop image, address, open status, name and a
 * badge, and opens that shop's page when a row is tapped. The constructor sets up the shared
 * ImageLoader and display options once. getView recycles rows through a ViewHolder and reads each
 * value from the list at that position. A loaded image fades in only the first time its URI is
 * seen, and cleanDisplayedImages resets that record.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.torvonor.campusshopping.activity.ShopMainActivity;
import com.torvonor.campusshopping.bean.CollectInfoData;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CollectShopAdapter extends BaseAdapter {

	/**
	 * Built once in the constructor: a stub image while loading, fallback images for an empty URI
	 * and for a failure, memory and disk caching, and exact scaling.
	 */
	private DisplayImageOptions options;
	/**
	 * Held by reference, so addItem and the caller both change this same list; the adapter must be
	 * notified before a new row appears.
	 */
	private List<CollectInfoData> data;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Each adapter has its own listener, but the record of shown URIs it checks is static and
	 * shared by every instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public CollectShopAdapter(Context context, List<CollectInfoData> collects) {
		this.mContext = context;
		this.data = collects;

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

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView is reused; otherwise the row is inflated and its child views are
	 * cached in a ViewHolder kept as the view's tag, so findViewById runs once per row view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.collect_shop_items, null);

			mViewHolder.tvStatus = (TextView) convertView.findViewById(R.id.status_text);
			mViewHolder.tvAddress = (TextView) convertView.findViewById(R.id.shop_address);
			mViewHolder.tvImg = (ImageView) convertView.findViewById(R.id.shop_img);
			mViewHolder.tvShopName = (TextView) convertView.findViewById(R.id.shop_name);
			mViewHolder.tvShopV = (ImageView) convertView.findViewById(R.id.shop_v);
			mViewHolder.r_layout = (RelativeLayout) convertView.findViewById(R.id.shop_layout);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed and swallowed, and the row is returned with
		// whatever was set before the failure.
		try {
			imageLoader.displayImage(data.get(position).getUserIco(), mViewHolder.tvImg, options,
					animateFirstListener);

			mViewHolder.tvAddress.setText(data.get(position).getShopaddress());
			// The open status is used as an index into UIHelper.shopStatus, so it must lie within
			// that array.
			mViewHolder.tvStatus.setText(UIHelper.shopStatus[data.get(position).getOpenStatus()]);
			mViewHolder.tvShopName.setText(data.get(position).getShopName());
			String isUnion = data.get(position).getIsUnion();
			// Only the last character decides the badge. For example, "01" becomes "1" and shows
			// it, and "10" becomes "0" and hides it.
			isUnion = isUnion.substring(isUnion.length()-1);
			System.out.println(isUnion);
				mViewHolder.tvShopV.setVisibility(isUnion.equals("1")?View.VISIBLE:View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listener is set outside the try, so even a row that failed partway through binding
		// stays clickable. It reads the shop id from the list at click time and passes it as the
		// "shopid" extra.
		class myOnclickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				String id = data.get(position).getShopId() + "";
				Intent intent = new Intent(mContext, ShopMainActivity.class);
				intent.putExtra("shopid", id);
				mContext.startActivity(intent);
			}
		}
		// A new listener replaces the old one on every bind, so a recycled row opens the shop at
		// its current position.
		mViewHolder.r_layout.setOnClickListener(new myOnclickListener());
		return convertView;
	}

	static final class ViewHolder {
		TextView tvStatus, tvId, tvAddress, tvShopName;
		ImageView tvImg, tvShopV;
		RelativeLayout r_layout;
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs once per URI. Later loads of the same URI show without animation
				// until the list is cleared.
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
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * 添加item
	 */
	public void addItem(CollectInfoData item) {
		data.add(item);
	}
}
