/*
 * Adapter that shows each DormitoryInfo as a row with its name and a check icon that is visible
 * only when isSelected() is true. It holds the caller's list directly, so getCount and getItem
 * follow that list, and row ids are just positions.
 */
package com.torvonor.campusshopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonor.campusshopping.bean.DormitoryInfo;

import java.util.List;

/*
 * Lists dormitories and marks the selected one
 */
public class CollageAndHouseAdapter extends BaseAdapter {

	private Context _ctx;
	private List<DormitoryInfo> _collages;

	public CollageAndHouseAdapter(Context ctx, List<DormitoryInfo> collages) {
		_ctx = ctx;
		_collages = collages;
	}

	@Override
	public int getCount() {
		return _collages.size();
	}

	@Override
	public Object getItem(int position) {
		return _collages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses convertView when one is given; inflating with a null parent drops the layout
		// root's layout params.
		View lineView = convertView;
		if (lineView == null) {
			lineView = LayoutInflater.from(_ctx).inflate(
					R.layout.collage_room_item, null);
		}
		TextView tv = (TextView) lineView.findViewById(R.id.type_name);

		DormitoryInfo cl = _collages.get(position);
		tv.setText(cl.getDormitoryName());

		ImageView iv = (ImageView) lineView.findViewById(R.id.up_down_icon);
		// Both branches set the same icon and differ only in visibility; INVISIBLE keeps the
		// icon's space, so names line up on every row.
		if (cl.isSelected()) {
			iv.setBackgroundResource(R.drawable.icon_address_yes);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setBackgroundResource(R.drawable.icon_address_yes);
			iv.setVisibility(View.INVISIBLE);
		}
		return lineView;
	}
}
