/*
 * Fills a list with one row per cart item of a single order, showing the goods image, name, unit
 * price, quantity and line total. getView reuses rows through a ViewHolder kept in each view's
 * tag. Images go to the Universal Image Loader singleton with display options built once in the
 * constructor. A loaded image fades in for 500 ms only the first time its URI completes, tracked
 * in a static list that cleanDisplayedImages empties.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class OrderProAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's own list object rather than a copy; getCount, getItem and getView all
     * read it directly.
     */
    private List<ShopCarInfo> data = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    public OrderProAdapter(Context context, List<ShopCarInfo> cartItems){
        mContext = context;
        this.data = cartItems;
        
        // Configures the process-wide ImageLoader singleton with its default configuration before
        // getView asks it for any image.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        
        // The stub, empty-URI and failure drawables fill the view while loading or when no bitmap
        // arrives. Bitmaps are cached in memory and on disc and scaled with
        // ImageScaleType.EXACTLY. The plain displayer adds no animation, because the listener
        // supplies the fade.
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
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position; 
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_cart_items, null);
            mViewHolder.tvName = (TextView)convertView.findViewById(R.id.pro_name);
            mViewHolder.tvImageView = (ImageView)convertView.findViewById(R.id.pro_img);
            mViewHolder.tvPrice = (TextView)convertView.findViewById(R.id.pro_price);
            mViewHolder.allPrice = (TextView)convertView.findViewById(R.id.price);
            mViewHolder.tvNum = (TextView)convertView.findViewById(R.id.pro_num);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        
        try {
            // An exception thrown while starting the load is printed, and the row still gets its
            // text below.
            imageLoader.displayImage(data.get(position).getGoodsImgUrl()+"", mViewHolder.tvImageView, options, animateFirstListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Concatenating an empty string turns a null name into the text "null" rather than passing
        // null to setText.
        mViewHolder.tvName.setText(data.get(position).getGoodsName()+"");
        mViewHolder.tvPrice.setText(mContext.getResources().getString(R.string.order_price, data.get(position).getGoodsPrice()));
        mViewHolder.tvNum.setText(mContext.getResources().getString(R.string.order_num, data.get(position).getGoodsNum()));

        // The line total is quantity times the parsed unit price: 3 of "2.50" gives 7.5, shown as
        // 7.50 through %.2f. A price string that is not a number makes parseDouble throw
        // NumberFormatException, which is not caught here.
        Double price = data.get(position).getGoodsNum()*Double.parseDouble(data.get(position).getGoodsPrice());
        mViewHolder.allPrice.setText(mContext.getResources().getString(R.string.pd_rmb_symbol, String.format("%.2f", price)));
            
        return convertView;
    }
    
   
    /**
     * Because the class is static, there is one displayedImages list per process for this class,
     * shared by every OrderProAdapter.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI animates; later loads of the same URI,
                // such as when a row is rebound, show without the fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    static final class ViewHolder {
        TextView tvName;
        TextView tvNum;
        TextView tvPrice;
        ImageView tvImageView;
        TextView tvId;
        TextView allPrice;
    }
    
    /**
     * Empties the static list, so in every OrderProAdapter each image fades in again on its next
     * completed load.
     */
    public void cleanDisplayedImages(){
        AnimateFirstDisplayListener.displayedImages.clear();
    }
}
