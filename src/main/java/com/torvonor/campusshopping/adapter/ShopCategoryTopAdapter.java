/*
 * Shows a shop's categories as headers, each with a nested NoScrollListView of its child
 * categories filled by ShopCategoryListAdapter. Tapping a header opens CategoryDetailActivity with
 * the shop id, the category's id and name, type 1 and only set to 1. Tapping a child row sends the
 * same extras.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.activity.CategoryDetailActivity;
import com.torvonor.campusshopping.bean.CategoryData;
import com.torvonor.campusshopping.widget.NoScrollListView;

public class ShopCategoryTopAdapter extends BaseAdapter {
    private Context mContext;
    private String shopId;
    /**
     * These are the top-level categories; each one's getP array supplies its nested rows.
     */
    private CategoryData[] data;
    public ShopCategoryTopAdapter(Context context, CategoryData[] categories, String shopId){
        mContext = context;
        data = categories;
        this.shopId = shopId;
    } 
    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position; 
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final int p = position;
        final ViewHolder mViewHolder;
        
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_category_top_items, null);
            mViewHolder.tvName = (TextView)convertView.findViewById(R.id.c_text);
            mViewHolder.tvLayout = (RelativeLayout)convertView.findViewById(R.id.c_layout);
            mViewHolder.tvList = (NoScrollListView)convertView.findViewById(R.id.c_list);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        mViewHolder.tvName.setText(data[position].getCategoryName());
        // A new child adapter is built on each bind, so a recycled row lists the children of its
        // current category. The trailing 1 becomes the "only" extra on child clicks.
        ShopCategoryListAdapter scla = new ShopCategoryListAdapter(mContext, data[position].getP(), shopId, 1);
        mViewHolder.tvList.setAdapter(scla);
        // Only the header layout gets this listener; taps on child rows are handled by the child
        // adapter's own listeners.
        mViewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CategoryDetailActivity.class);
                // parseInt runs at tap time, so a shopId that is not a number throws
                // NumberFormatException then.
                intent.putExtra("shopId", Integer.parseInt(shopId));
                intent.putExtra("classId", data[p].getPCategoryId());
                intent.putExtra("name", data[p].getCategoryName());
                intent.putExtra("type", 1);
                intent.putExtra("only", 1);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
  
    
    static final class ViewHolder {
        TextView tvName;
        TextView tvId;
        NoScrollListView tvList;
        RelativeLayout tvLayout;
    }
    
}
