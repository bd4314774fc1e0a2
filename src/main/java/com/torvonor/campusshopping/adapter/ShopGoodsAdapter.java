/*
 * Fills a list of a shop's goods with one row per item, showing its id, image, name and price, and
 * reacts to taps on a row. Rows reuse their views through a ViewHolder tag. Images go through the
 * Universal Image Loader singleton with options built in the constructor, fading in for 500 ms on
 * the first completed load of each URI. Tapping the image, name or row either returns the goods id
 * to the hosting Activity as its result or opens ProductDetailActivity. addItem appends to the
 * same list the rows are drawn from.
 */
package com.torvonor.campusshopping.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torvonor.campusshopping.activity.ProductDetailActivity;
import com.torvonor.campusshopping.bean.GoodsInfoData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShopGoodsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the caller's own list object, so addItem changes the list the caller also holds.
     */
    private List<GoodsInfoData> data;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    public ShopGoodsAdapter(Context context, List<GoodsInfoData> goodsList){
        mContext = context;
        data = goodsList;
        // Configures the process-wide ImageLoader singleton with defaults before getView asks it
        // for images.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // These match the order item rows: placeholder drawables for loading, an empty URI and
        // failure, memory and disc caching, and exact scaling. There is no built-in animation,
        // because the listener adds the fade.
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
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position; 
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // A copy of the position that the local listener class below reads.
        final int j = position;
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_goodsl_list_items, null);
            mViewHolder.tvId = (TextView)convertView.findViewById(R.id.item_id);
            mViewHolder.tvDescribe = (TextView)convertView.findViewById(R.id.item_describe);
            mViewHolder.tvPrice = (TextView)convertView.findViewById(R.id.item_price);
            mViewHolder.tvImg = (ImageView)convertView.findViewById(R.id.item_img);
            mViewHolder.r_layout = (LinearLayout)convertView.findViewById(R.id.r_layout);
            mViewHolder.cart = (ImageButton)convertView.findViewById(R.id.cart_btn);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        
        // A failure in any of these four steps is printed and skips the rest, leaving those views
        // with their recycled content.
        try {
            mViewHolder.tvId.setText(data.get(position).getGoodsId());
            // The image URL is getImagesufix() followed by getGoodsImg(), joined as plain strings.
            imageLoader.displayImage(data.get(position).getImagesufix()+data.get(position).getGoodsImg(), mViewHolder.tvImg, options, animateFirstListener);
            mViewHolder.tvDescribe.setText(data.get(position).getGoodsName());
            // The price string goes into the currency format as is, without the %.2f rounding the
            // order adapters apply.
            mViewHolder.tvPrice.setText(mContext.getResources().getString(R.string.pd_rmb_symbol, data.get(position).getGoodsPrice()));
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Declared inside getView so that each instance reads the j of the row being bound.
        class myOnclickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                String id = data.get(j).getGoodsId();
                Intent intent = new Intent (mContext, ProductDetailActivity.class);
                intent.putExtra("id", id);
                Intent result = new Intent();  
                result.putExtra("id", id);  
                // When hosted by an Activity, RESULT_OK with the id is set on it. Opened with
                // ShouldCloseMe, it closes so its caller gets the id; otherwise the detail opens.
                if(mContext instanceof Activity){
                    Activity ct = (Activity)mContext;
                    ct.setResult(Activity.RESULT_OK, result);
                    // getIntExtra returns 0 when ShouldCloseMe is absent, so only a positive value
                    // closes the Activity.
                    if(ct.getIntent() != null && ct.getIntent().getIntExtra("ShouldCloseMe", 0)>0){
                        ct.finish();
                    } else{
                        ct.startActivity(intent);
                    }
                }else{
                    // A context that is not an Activity starts the detail screen directly and sets
                    // no result.
                    mContext.startActivity(intent);
                }
            }}
        // Three separate listener instances for the same position make the image, the name and the
        // whole row tappable.
        mViewHolder.tvImg.setOnClickListener(new myOnclickListener());
        mViewHolder.tvDescribe.setOnClickListener(new myOnclickListener());
        mViewHolder.r_layout.setOnClickListener(new myOnclickListener());
        mViewHolder.cart.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                System.out.println("***");
            }
        });
        
        return convertView;
    }
   
    /**
     * This is a separate static class from the one in OrderProAdapter, so the two adapters keep
     * separate lists of images already shown.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The first completed load of a URI fades in; the URI is then recorded, so
                // rebinding a row does not replay the animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    static final class ViewHolder {
        TextView tvId;
        TextView tvDescribe;
        TextView tvPrice;
        ImageView tvImg;
        LinearLayout r_layout;
        ImageButton cart;
    }
    
    /**
     * Empties this class's static list, so every image fades in again on its next completed load.
     */
    public void cleanDisplayedImages(){
        AnimateFirstDisplayListener.displayedImages.clear();
    }
    
    /**
     * Does not call notifyDataSetChanged; the caller must call it before the list shows the new
     * item.
     */
    public void addItem(GoodsInfoData item){
        data.add(item);
    }
}
