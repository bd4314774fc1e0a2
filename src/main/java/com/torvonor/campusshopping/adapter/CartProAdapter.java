/*
 * Binds one shop's cart items to rows with image, name, unit price, quantity and a selection
 * checkbox, and keeps a running total in a caller-owned price TextView. The caller passes a checks
 * list parallel to the items. Tapping a checkbox writes into that list, hands the whole list to
 * the CartShopAdapter through setcheck with this adapter's shopIndex, then adds or subtracts price
 * times quantity from the shown total. Images come from the singleton Universal Image Loader, and
 * a static list of shown URLs makes each image fade in only on its first display until
 * cleanDisplayedImages empties it.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.torvonor.campusshopping.bean.ShopCarInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CartProAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShopCarInfo> data = null;
	/**
	 * Parallel to data: checks.get(i) is the selected state of data.get(i), so both lists need the
	 * same size and order.
	 */
	private List<Boolean> checks;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CartShopAdapter csAdapter;
	private int shopIndex;
	/**
	 * Its text is the currency symbol followed by a decimal number; it is read back and rewritten
	 * on every checkbox tap.
	 */
	private TextView price;

	public CartProAdapter(Context context, List<ShopCarInfo> cartItems,
			List<Boolean> checks, CartShopAdapter csAdapter, int shopIndex,
			TextView price) {

		this.mContext = context;
		this.data = cartItems;
		this.checks = checks;
		this.csAdapter = csAdapter;
		this.shopIndex = shopIndex;
		this.price = price;
		// Configures the shared loader from this context before getView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows a stub while loading and fallback images for an empty URL or a failed load, caches
		// in memory and on disk, and scales exactly to the view.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory()
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Captured by the click listener below, so each listener acts on the position bound at
		// that time.
		final int p = position;
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shopcart_cart_items, null);
			mViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.pro_name);
			mViewHolder.tvImageView = (ImageView) convertView
					.findViewById(R.id.pro_img);
			mViewHolder.check = (CheckBox) convertView
					.findViewById(R.id.all_check);
			mViewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.pro_price);
			mViewHolder.tvNum = (TextView) convertView
					.findViewById(R.id.pro_num);
			mViewHolder.tvCate = (TextView) convertView
					.findViewById(R.id.pro_cate);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty URL hides the image with INVISIBLE, keeping its space so rows stay aligned;
		// loader exceptions are printed and the rest of the row still binds.
		try {
			if (!TextUtils.isEmpty(data.get(position).getGoodsImgUrl())) {

				imageLoader.displayImage(
						"" + data.get(position).getGoodsImgUrl(),
						mViewHolder.tvImageView, options, animateFirstListener);
				mViewHolder.tvImageView.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tvImageView.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewHolder.tvName.setText("" + data.get(position).getGoodsName());
		// The state comes from checks rather than the view because recycled rows reuse their
		// checkboxes.
		mViewHolder.check.setChecked(checks.get(position));
		mViewHolder.tvPrice.setText(mContext.getResources().getString(
				R.string.pd_rmb_symbol, data.get(position).getGoodsPrice()));
		mViewHolder.tvNum.setText(mContext.getResources().getString(
				R.string.pd_x_symbol, data.get(position).getGoodsNum()));
		// A new listener is set on every bind, replacing the one left from the row's previous
		// position.
		mViewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox b = (CheckBox) v;
				boolean check = b.isChecked();
				// checks is updated before setcheck so the shop adapter receives the new state.
				checks.set(p, check);
				csAdapter.setcheck(shopIndex, checks);
				// The total text starts with the currency symbol, skip it
				double d = Double.parseDouble(price.getText().toString()
						.substring(1));
				// Example: price "12.50" with quantity 3 gives 37.5, so a total of 100.00 becomes
				// 137.50 when checked or 62.50 when unchecked.
				double proPrice = Double.parseDouble(data.get(p)
						.getGoodsPrice()) * data.get(p).getGoodsNum();
				if (check) {

					d += proPrice;
				} else {
					d -= proPrice;
				}
				// Locale.US forces a dot as the decimal separator, so the next parseDouble on this
				// text can read it back.
				String str = String.format(Locale.US, "%.2f", d);
				price.setText(mContext.getResources().getString(
						R.string.pd_rmb_symbol, str));
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView tvId;
		TextView tvName;
		TextView tvNum;
		TextView tvPrice;
		TextView tvCate;
		ImageView tvImageView;
		CheckBox check;
	}

	/**
	 * After clearing, every image fades in again on its next display.
	 */
	public void cleanDisplayedImages() {
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * The URL list is static, so it is shared by all listeners of this class; a URL is added only
	 * after a non-null bitmap has faded in over 500 ms.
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
