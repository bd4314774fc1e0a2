/*
 * Binds an array of address records to list rows showing name, full address and phone, and marks a
 * record whose default flag equals 1 with a visible indicator image and a pressed-style
 * background. Rows are recycled through a ViewHolder kept as the row's tag, so child lookups
 * happen only when a row is first inflated.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.AddrInfoData;

public class AddressListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Used as given; counts and positions index straight into this array.
	 */
	private AddrInfoData[] data;

	public AddressListAdapter(Context context,
			AddrInfoData[] addresses) {

		this.mContext = context;
		this.data = addresses;
	}

	public int getCount() {

		return data.length;
	}

	public Object getItem(int position) {

		return data[position];
	}

	public long getItemId(int position) {

		// The array index doubles as the item id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Only a new row is inflated and has its children looked up; a recycled row hands its
		// holder back through getTag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.address_list_items, null);
			mViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.a_name);
			mViewHolder.tvaddr = (TextView) convertView
					.findViewById(R.id.a_address);
			mViewHolder.tvphone = (TextView) convertView
					.findViewById(R.id.a_phone);
			mViewHolder.tvgo = (ImageView) convertView.findViewById(R.id.a_go);
			mViewHolder.tvLayout = (LinearLayout)convertView.findViewById(R.id.a_layout);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.tvName.setText(data[position].getUserName());
		mViewHolder.tvaddr.setText(data[position].getFullAddress());
		mViewHolder.tvphone.setText(data[position].getMobile());
		// Both branches set visibility and background because a recycled row may still carry the
		// other state from its previous position.
		if (data[position].getIsDefault() == 1) {
			mViewHolder.tvgo.setVisibility(View.VISIBLE);
			mViewHolder.tvLayout.setBackgroundResource(R.drawable.bg_address_item_press);
		}else{
			mViewHolder.tvgo.setVisibility(View.GONE);
			mViewHolder.tvLayout.setBackgroundResource(R.drawable.bg_address_item_normal);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	static final class ViewHolder {
		TextView tvId;
		TextView tvName;
		TextView tvaddr;
		TextView tvphone;
		ImageView tvgo;
		LinearLayout tvLayout;
	}

}
