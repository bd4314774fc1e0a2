/*
 * Fills an order list with one row per shop, where each entry of the outer list holds that shop's
 * cart items. Each row shows the shop name, the total item count and the total price. It also
 * nests a NoScrollListView filled by a new OrderProAdapter for that shop's items. Tapping the shop
 * header hides or shows the nested list and changes the height of the ListView passed to the
 * constructor by the nested list's measured height.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class OrderShopAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor's argument, which is stored by reference.
     */
    private List<List<ShopCarInfo>> shopcar = new ArrayList<List<ShopCarInfo>>();
    /**
     * This is the outer list whose layout height the header click rewrites.
     */
    private ListView listView;
    public OrderShopAdapter(Context context, List<List<ShopCarInfo>> car, ListView listView){
        mContext = context;
        this.shopcar = car;
        this.listView = listView;
   } 
    @Override
    public int getCount() {
        return shopcar.size();
    }

    @Override
    public Object getItem(int position) {
        return shopcar.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_shop_items, null);
            mViewHolder.shopName = (TextView)convertView.findViewById(R.id.shop_name);
            mViewHolder.shopNum = (TextView)convertView.findViewById(R.id.shop_num);
            mViewHolder.shopPrice = (TextView)convertView.findViewById(R.id.price);
            mViewHolder.shop_layout = (RelativeLayout)convertView.findViewById(R.id.shop_layout);
            mViewHolder.shopcartList = (NoScrollListView)convertView.findViewById(R.id.shopcart_list);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        
        // Everything below runs in one try, so any exception is printed and the row is returned
        // with whatever was set before the throw.
        try{
        	List<ShopCarInfo> ordercart = shopcar.get(position);
            double p = 0.00;
            int n = 0;
            // Sums price times quantity, and quantity alone, over the shop's items: 2 of "2.50"
            // and 3 of "1.00" give 8.0, shown as 8.00, and a count of 5.
            for(int i = 0; i <ordercart.size(); i ++){
                ShopCarInfo info = ordercart.get(i);
                p += Double.parseDouble(info.getGoodsPrice())*info.getGoodsNum();
                n += info.getGoodsNum();
            }
        	mViewHolder.shopPrice.setText(mContext.getResources().getString(R.string.pd_rmb_symbol, String.format("%.2f", p)));
            mViewHolder.shopNum.setText(mContext.getResources().getString(R.string.order_shop_num, n));
            // The shop name comes from the first item. An empty item list makes get(0) throw here,
            // after the price and count are already set.
            mViewHolder.shopName.setText(shopcar.get(position).get(0).getShopName());
            
            // A fresh nested adapter is built on every bind, so a recycled row always shows the
            // items of its current position.
            OrderProAdapter opAdapter = new OrderProAdapter(mContext, shopcar.get(position));
            mViewHolder.shopcartList.setAdapter(opAdapter);

            final NoScrollListView lv = mViewHolder.shopcartList;
            // Toggles the shop's goods list and resizes the outer list by its height
            mViewHolder.shop_layout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // h is read before the visibility changes, so hiding subtracts the height the
                    // nested list had while shown. Showing adds the height it was last measured
                    // at.
                    int h = lv.getMeasuredHeight();
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    if(lv.getVisibility() == View.VISIBLE){
                        lv.setVisibility(View.GONE);
                        params.height = listView.getHeight() - h; 
                    }else{
                        params.height = listView.getHeight() + h;
                        lv.setVisibility(View.VISIBLE);
                    }
                    // setLayoutParams requests a new layout, so the outer list is redrawn at the
                    // adjusted height.
                    listView.setLayoutParams(params); 
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
  
    
    static final class ViewHolder {
        TextView shopName;
        TextView shopNum;
        TextView shopPrice;
        NoScrollListView shopcartList;
        RelativeLayout shop_layout;
    }
    
}
