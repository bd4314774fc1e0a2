/*
 * Shows the user's collected goods with image, name, price, shop name and a badge, and opens
 * ProductDetailActivity when a row's layout is tapped. The badge is visible only when the last
 * character of getIsUnion is "1". Images load through the shared ImageLoader with stub, empty and
 * error drawables and fade in the first time each URL completes loading.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.torvonor.campusshopping.bean.CollectInfoData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CollectGoodsAdapter extends BaseAdapter {

    private List<CollectInfoData> data;
    /**
     * Process-wide singleton, also used by CategoryDetailAdapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    private Context mContext;

    public CollectGoodsAdapter(Context context, List<CollectInfoData> collects) {
        this.mContext = context;
        this.data = collects;
        // Initialises the singleton with a default configuration from the given context before any
        // image is requested.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Shows ic_stub while loading, ic_empty for an empty URL and ic_error on failure, caching
        // in memory and on disk.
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

    /**
     * Kept in each row's tag so recycled rows skip findViewById.
     */
    static final class ViewHolder {

        TextView tvId;
        ImageView tvImg;
        TextView tvPrice;
        TextView tvDescribe;
        TextView tvShop;
        ImageView tvShopV;
        RelativeLayout r_layout;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.collect_goods_items, null);
            mViewHolder.tvDescribe = (TextView) convertView
                    .findViewById(R.id.pro_name);
            mViewHolder.tvPrice = (TextView) convertView
                    .findViewById(R.id.pro_price);
            mViewHolder.tvImg = (ImageView) convertView.findViewById(R.id.pro_img);
            mViewHolder.tvShop = (TextView) convertView.findViewById(R.id.pro_shop);
            mViewHolder.tvShopV = (ImageView) convertView.findViewById(R.id.shop_v);

            mViewHolder.r_layout = (RelativeLayout) convertView
                    .findViewById(R.id.r_layout);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置资源
        try {
            // getGoodsImg is used as the whole URL, with no prefix joined in front. A failure here
            // skips every setter below in the same try.
            imageLoader.displayImage(data.get(position).getGoodsImg(),
                    mViewHolder.tvImg, options, animateFirstListener);
            mViewHolder.tvDescribe.setText(data.get(position).getGoodsName());
            mViewHolder.tvPrice.setText(mContext.getResources().getString(
                    R.string.pd_rmb_symbol, data.get(position).getGoodsPrice()));
            mViewHolder.tvShop.setText(data.get(position).getShopName());
            // Only the last character decides, so a value such as "01" shows the badge and "10"
            // hides it. An empty value makes substring throw, and a null one fails on the call.
            // Either is caught and leaves the badge as it was on a recycled row.
            String isUnion = data.get(position).getIsUnion();
            isUnion = isUnion.substring(isUnion.length() - 1);
            mViewHolder.tvShopV.setVisibility(isUnion.equals("1") ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         *
         * 以下为跳转到详情页面或之类商铺的listview view 的点击新实践
         * 变量位置是根据android编译器所表现出来的，在匿名类中只能访问其周围的final对象，所以这里获取
         * 不到position的值，应为View.OnClickListener里面为内部类，所以只能采用如下的方式。
         *
         */
        final int j = position;
        class myOnclickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Appending "" makes the extra a String whatever type getGoodsId returns, as in
                // CategoryDetailAdapter.
                String id = data.get(j).getGoodsId() + "";

                Intent intent = new Intent(mContext, ProductDetailActivity.class);// 点击跳转
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        }
        ;

        // Only the row layout gets a listener; the image and texts have none of their own.
        mViewHolder.r_layout.setOnClickListener(new myOnclickListener());

        return convertView;
    }


    /**
     * Clears the static record, so every image fades in again on its next load.
     */
    public void cleanDisplayedImages() {
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * Appends to the caller's list without notifying; notifyDataSetChanged must follow to show it.
     */
    public void addItem(CollectInfoData item) {
        data.add(item);
    }

    /**
     * Fades a bitmap in over 500 ms only on the first completed load of its URI in this process.
     * Null bitmaps are not recorded, and the synchronized list is searched linearly each time.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
