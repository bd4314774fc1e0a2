/*
 * Renders the user's orders, one row per order, with shop name, item count, total price, status
 * text and a nested non-scrolling list of the order's goods, and opens the order detail on tap.
 * Totals are recomputed from the goods on each bind, and a new MyOrderProAdapter is built for the
 * nested list every time.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.activity.MyOrderDetailActivity;
import com.torvonor.campusshopping.bean.MyOrderData;
import com.torvonor.campusshopping.bean.MyOrderGoodsData;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.widget.NoScrollListView;

public class MyOrderShopAdapter extends BaseAdapter {

	/**
	 * The array is indexed directly by position and getCount returns its length, so it must not be
	 * null.
	 */
	private MyOrderData[] shopcar;
	private Context mContext;
	private ListView listView;
	public MyOrderShopAdapter(Context context, MyOrderData[] shopcar , ListView listView) {
		this.mContext = context;
		this.shopcar = shopcar;
		this.listView=listView;
	}

	public int getCount() {
		return shopcar.length;
	}

	public Object getItem(int position) {
		return shopcar[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// kk keeps the position for the click listener set below.
		final int kk = position;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.myorder_shop_items, null);

			mViewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);;
			mViewHolder.shopNum = (TextView) convertView.findViewById(R.id.shop_num);;
			mViewHolder.shopPrice = (TextView) convertView.findViewById(R.id.price);;
			mViewHolder.status = (TextView) convertView.findViewById(R.id.status);;
			mViewHolder.shop_layout = (RelativeLayout) convertView.findViewById(R.id.shop_layout);;;
			mViewHolder.shopcartList = (NoScrollListView) convertView.findViewById(R.id.shopcart_list);
			mViewHolder.remarkView = (TextView) convertView.findViewById(R.id.remark);;
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			double p = 0;
			int n = 0;
			MyOrderGoodsData[] ordercart = shopcar[position].getGoods();
			// Sums price times amount and the amounts. For example, goods at "12.50" x2 and "3" x1
			// give p = 28.0 and n = 3, shown as "28.00". A price that does not parse throws, and
			// the catch leaves the rest of the row unset.
			for (int j = 0; j < ordercart.length; j++) {
				MyOrderGoodsData info = ordercart[j];
				p += Double.parseDouble(info.getGoodsPrice()) * info.getAmount();
				n += info.getAmount();
			}
			mViewHolder.remarkView.setText(shopcar[position].getRemark());
			mViewHolder.shopPrice.setText(mContext.getResources().getString(R.string.pd_rmb_symbol,
					String.format("%.2f", p)));
			mViewHolder.shopNum.setText(mContext.getResources().getString(R.string.order_shop_num, n));
			mViewHolder.shopName.setText(shopcar[position].getShopName());
			// The status text index is the order status plus one, clamped to the last entry. With
			// a five-entry table, order status 6 gives 7, which is clamped to 4.
			int status=shopcar[position].getOrderStatus() + 1;
			
			if(status>=UIHelper.orderStatus.length)
				status=UIHelper.orderStatus.length-1;
			mViewHolder.status.setText(UIHelper.orderStatus[status]);
			// The remark is shown only for status index 3, which is order status 2 unless clamping
			// lands on 3.
			if(status==3){
				mViewHolder.remarkView.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.remarkView.setVisibility(View.GONE);
			}
			MyOrderProAdapter opAdapter = new MyOrderProAdapter(mContext, shopcar[position].getGoods());
			mViewHolder.shopcartList.setAdapter(opAdapter);
			mViewHolder.shop_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, MyOrderDetailActivity.class);
					// The order number is read from the array at click time and passed as the "id"
					// extra.
					intent.putExtra("id", shopcar[kk].getOrderNO());
					mContext.startActivity(intent);
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}

		return convertView;
	}

	static final class ViewHolder {
		TextView shopName, shopNum, shopPrice, status,remarkView;
		RelativeLayout shop_layout;
		NoScrollListView shopcartList;
	}

}
