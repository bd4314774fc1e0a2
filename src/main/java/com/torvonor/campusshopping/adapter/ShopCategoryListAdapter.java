/*
 * Shows an array of categories as rows of names and opens CategoryDetailActivity for the category
 * whose row is tapped. The shop id, the category id, its name, a type of 1 and the only value
 * given to the constructor are sent as intent extras.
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

public class ShopCategoryListAdapter extends BaseAdapter {
    private Context mContext;
    private String shopId;
    private CategoryData[] data;
    /**
     * Passed unchanged as the "only" extra on every click; ShopCategoryTopAdapter builds this
     * adapter with 1.
     */
    private int only = 0;
    public ShopCategoryListAdapter(Context context, CategoryData[] categories, String shopId, int only){
        mContext = context;
        data = categories;
        this.shopId = shopId;
        this.only = only;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_category_list_items, null);
            mViewHolder.tvName = (TextView)convertView.findViewById(R.id.c_text);
            mViewHolder.tvLayout = (RelativeLayout)convertView.findViewById(R.id.c_layout);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        mViewHolder.tvName.setText(data[position].getCategoryName());
        // The listener is set again on every bind, so a recycled row opens the category at its
        // current position.
        mViewHolder.tvLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CategoryDetailActivity.class);
                // shopId is held as a String but sent as an int. A value that is not a number
                // makes parseInt throw NumberFormatException when the row is tapped, not when the
                // adapter is built.
                intent.putExtra("shopId", Integer.parseInt(shopId));
                // classId is the category's getPCategoryId value.
                intent.putExtra("classId", data[p].getPCategoryId());
                intent.putExtra("name", data[p].getCategoryName());
                intent.putExtra("type", 1);
                intent.putExtra("only", only);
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
