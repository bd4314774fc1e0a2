/*
 * Binds one shop's cart items for editing quantities: each row shows an image, a name, a line
 * total of quantity times unit price, and an editable quantity with add and reduce buttons.
 * getView parses the unit price, stores it and the item in the row's ViewHolder, then calls
 * setListener. The button handlers read the quantity field, step it by one, write it back to the
 * item with setGoodsNum and refresh the line total. A step that would leave less than 1 shows a
 * toast instead. Image loading and the first-display fade work as in the cart view adapter, with
 * their own static list.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class CartProEditAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShopCarInfo> data = null;
	private List<Boolean> checks;
	/**
	 * One Toast is reused so that repeated taps update a single message instead of stacking new
	 * ones.
	 */
	private Toast mToast;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CartShopAdapter csAdapter;
	private int shopIndex;
	private TextView price;

	public CartProEditAdapter(Context context, List<ShopCarInfo> cartItems,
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

		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shopcart_cart_edit_items, null);
			mViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.pro_name);
			mViewHolder.tvImageView = (ImageView) convertView
					.findViewById(R.id.pro_img);
			mViewHolder.check = (CheckBox) convertView
					.findViewById(R.id.all_check);
			mViewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.pro_price);
			mViewHolder.tvNum = (EditText) convertView
					.findViewById(R.id.num_text);
			mViewHolder.reduc = (Button) convertView.findViewById(R.id.re_btn);
			mViewHolder.add = (Button) convertView.findViewById(R.id.add_btn);
			mViewHolder.tvCate = (TextView) convertView
					.findViewById(R.id.pro_cate);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		try {

			// Unlike the view-only adapter, an image is requested for every row; loader exceptions
			// are printed and binding continues.
			imageLoader.displayImage("" + data.get(position).getGoodsImgUrl(),
					mViewHolder.tvImageView, options, animateFirstListener);

		} catch (Exception e) {
			e.printStackTrace();
		}
		mViewHolder.tvName.setText("" + data.get(position).getGoodsName());
		// Reset and disabled on every bind, so a recycled row never shows a selected state in edit
		// mode.
		mViewHolder.check.setChecked(false);
		mViewHolder.check.setFocusable(false);
		mViewHolder.check.setClickable(false);
		// A missing or unparsable price is caught and leaves a unit price of 0, so the row still
		// binds with a zero total.
		String priceText = data.get(position).getGoodsPrice();
		float price = 0;
		try {
			price = Float.parseFloat(priceText);
		} catch (Exception e) {
		}
		// Kept on the holder because the button handlers only reach the row through it.
		mViewHolder.price = price;
		mViewHolder.item = data.get(position);
		// Example: quantity 3 and price "12.5" pass 37.5 into the pd_rmb_symbol format.
		mViewHolder.tvPrice.setText(mContext.getResources().getString(
				R.string.pd_rmb_symbol, data.get(position).getGoodsNum() * price));
		mViewHolder.tvNum.setText("" + data.get(position).getGoodsNum());
		mViewHolder.tvNum.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable etd) {

			}
		});
		mViewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Handlers are re-attached on every bind, so they act on the holder's current item and
		// price.
		setListener(mViewHolder);
		return convertView;
	}

	/**
	 * Handlers read the item and price through the captured holder; because getView overwrites
	 * those fields when the row is recycled, a later click affects whichever item the row now
	 * shows.
	 */
	public void setListener(ViewHolder view) {
		final ViewHolder v = view;
		final EditText editText = v.tvNum;
		final TextView tvPrice = v.tvPrice;
		// One local class serves both buttons and tells them apart by view id.
		class OnButtonClickListener implements View.OnClickListener {

			@Override
			public void onClick(View vx) {

				String numString = editText.getText().toString();
				// An empty field is reset to 1 without changing the item's quantity.
				if (numString != null && !numString.equals("")) {
					int num = Integer.parseInt(numString);
					if (vx.getId() == R.id.add_btn) {
						// The increment happens first: 0 becomes 1 and is accepted, while -1 or
						// lower stays under 1 and shows the tip.
						if (++num < 1) {
							toastShow(editText.getContext());
						} else {
							editText.setText(String.valueOf(num));
							v.item.setGoodsNum(num);
							// The line total is written as a bare float without the currency
							// format, e.g. 4 × 12.5 gives "50.0".
							tvPrice.setText("" + (num * v.price));
						}
					} else if (vx.getId() == R.id.re_btn) {
						// The decrement happens first: 2 becomes 1 and is accepted, while 1 would
						// become 0, so the tip shows and neither the field nor the item changes.
						if (--num < 1) {
							toastShow(editText.getContext());
						} else {
							editText.setText(String.valueOf(num));
							v.item.setGoodsNum(num);
							tvPrice.setText("" + (num * v.price));
						}
					}
				} else {
					editText.setText("1");
				}
			}
		}
		v.add.setOnClickListener(new OnButtonClickListener());
		v.reduc.setOnClickListener(new OnButtonClickListener());
	}

	/**
	 * The first call creates the toast with the given context; later calls only reset its text
	 * before showing it.
	 */
	public void toastShow(Context context) {

		if (mToast != null) {
			mToast.setText(R.string.msg_get_num_tip);
		} else {
			mToast = Toast.makeText(context, R.string.msg_get_num_tip,
					Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	static final class ViewHolder {
		TextView tvId;
		TextView tvName;
		EditText tvNum;
		TextView tvPrice;
		TextView tvCate;
		ImageView tvImageView;
		CheckBox check;
		Button reduc;
		Button add;
		/**
		 * Unit price parsed in getView, used with the quantity to recompute the line total.
		 */
		float price;
		/**
		 * Cart entry bound to this row; the buttons write the new quantity into it.
		 */
		ShopCarInfo item;
	}

	public void cleanDisplayedImages() {
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Keeps its own static URL list, separate from the cart view adapter's; cleanDisplayedImages
	 * clears it.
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
