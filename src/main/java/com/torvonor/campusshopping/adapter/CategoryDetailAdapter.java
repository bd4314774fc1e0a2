/*
 * Shows a list of goods with image, name, price, shop name, open status and address, and lets the
 * user open a product or add it to the cart. Images go through the shared ImageLoader with stub,
 * empty and error drawables, and fade in the first time each URL loads in the process. Tapping the
 * image, the name or the row layout starts ProductDetailActivity with the goods id as the "id"
 * extra. The cart button checks login through MyApplication. Unless the seller is the logged-in
 * user, it then stores the goods as a ShopCarInfo with quantity 1 through DatabaseUtil and sends a
 * cart broadcast.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.activity.ProductDetailActivity;
import com.torvonor.campusshopping.bean.GoodsInfoData;
import com.torvonor.campusshopping.bean.ShopCarInfo;
import com.torvonor.campusshopping.util.DatabaseUtil;
import com.torvonor.campusshopping.util.UIHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CategoryDetailAdapter extends BaseAdapter {

    private List<GoodsInfoData> data;
    private MyApplication appContext;
    /**
     * Process-wide singleton, also used by CollectGoodsAdapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener serves all rows; the set of URIs it has faded in is static.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions options;
    private Context mContext;

    public CategoryDetailAdapter(Context context, List<GoodsInfoData> goodsList, MyApplication appContext) {
        this.mContext = context;
        this.data = goodsList;
        this.appContext = appContext;
        // Initialises the singleton with a default configuration built from the given context,
        // before any image is requested.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Shows ic_stub while loading, ic_empty for an empty URL and ic_error on failure; bitmaps
        // are cached in memory and on disk and scaled exactly to the view.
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
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static final class ViewHolder {

        ImageButton cart;
        TextView tvId;
        ImageView tvImg;
        TextView tvPrice;
        TextView tvDescribe;
        TextView shopName;
        TextView shopStatus;
        TextView shopAddress;
        RelativeLayout r_layout;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.category_detail_list_items, null);
            mViewHolder.tvId = (TextView) convertView
                    .findViewById(R.id.item_id);
            mViewHolder.tvDescribe = (TextView) convertView
                    .findViewById(R.id.item_describe);
            mViewHolder.tvPrice = (TextView) convertView
                    .findViewById(R.id.item_price);
            mViewHolder.tvImg = (ImageView) convertView
                    .findViewById(R.id.item_img);
            mViewHolder.shopName = (TextView) convertView
                    .findViewById(R.id.shop_name);
            mViewHolder.shopStatus = (TextView) convertView
                    .findViewById(R.id.shop_stutas);
            mViewHolder.shopAddress = (TextView) convertView
                    .findViewById(R.id.shop_address);

            mViewHolder.r_layout = (RelativeLayout) convertView
                    .findViewById(R.id.r_layout);

            mViewHolder.cart = (ImageButton) convertView
                    .findViewById(R.id.cart_btn);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置资源
        try {
            // All setters share one try, so a failure skips the later ones and a recycled row can
            // keep the previous row's values. One such failure is an open status outside
            // UIHelper.shopStatus.
            mViewHolder.tvId.setText(data.get(position).getGoodsId());
            // The URL is getImagesufix followed by getGoodsImg, joined as strings.
            imageLoader.displayImage(data.get(position).getImagesufix() + data.get(position).getGoodsImg(),
                    mViewHolder.tvImg, options, animateFirstListener);

            mViewHolder.tvDescribe.setText(data.get(position).getGoodsName());
            mViewHolder.tvPrice.setText(mContext.getResources().getString(
                    R.string.pd_rmb_symbol, data.get(position).getGoodsPrice()));
            mViewHolder.shopName.setText(data.get(position).getShopName());
            mViewHolder.shopStatus.setText(UIHelper.shopStatus[data.get(
                    position).getOpenStatus()]);
            mViewHolder.shopAddress.setText(data.get(position).getShopAddress());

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
        // Each of the three views gets its own instance, and all open the same product of row j.
        class myOnclickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                String id = data.get(j).getGoodsId();

                // The id travels as a String extra under the key "id".
                Intent intent = new Intent(mContext, ProductDetailActivity.class);// 点击跳转
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        }
        ;

        mViewHolder.tvImg.setOnClickListener(new myOnclickListener());
        mViewHolder.tvDescribe.setOnClickListener(new myOnclickListener());
        mViewHolder.r_layout.setOnClickListener(new myOnclickListener());

        mViewHolder.cart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addToCart(data.get(j));

            }
        });

        return convertView;
    }

    /**
     * The intent carries no extras; receivers get only the action.
     */
    private void sendCart() {
        Intent intent = new Intent(
                "com.torvonor.campusshopping.broadcast.CartBroadcast");
        mContext.sendBroadcast(intent);
    }


    /**
     * Without login the user is redirected to the login screen and nothing is stored. With login,
     * storing, broadcasting and the toast run in that order.
     */
    private void addToCart(GoodsInfoData mData) {
        if (appContext.isLogin()) {
            setShopCarInfo(mData);
            sendCart();
            UIHelper.ToastMessage(mContext, "成功加入购物车");
        } else {
            UIHelper.redirectToLogin(mContext);

        }
    }


    /**
     * Null goods, or goods whose seller id equals the logged-in user's id, only get a toast.
     * Otherwise the goods are copied into a ShopCarInfo with quantity 1 and the current user id.
     * Integer.parseInt throws NumberFormatException for a non-numeric goods id, and nothing here
     * catches it.
     */
    private void setShopCarInfo(GoodsInfoData mData) {
        if (mData != null) {
            if (mData.getSuserId() != appContext.getLoginUid()) {
                //基本信息
                ShopCarInfo shopCarInfo = new ShopCarInfo();
                shopCarInfo.setGoodsId(Integer.parseInt(mData.getGoodsId()));
                // The stored image URL is built the same way as in getView.
                shopCarInfo.setGoodsImgUrl(mData.getImagesufix() + mData.getGoodsImg());
                shopCarInfo.setGoodsName(mData.getGoodsName());
                shopCarInfo.setGoodsNum(1);
                shopCarInfo.setShopId(mData.getShopId());
                shopCarInfo.setGoodsUnit(mData.getUnit());
                shopCarInfo.setGoodsPrice(mData.getGoodsPrice());

                //用户信息和商店信息
                shopCarInfo.setUserId(appContext.getLoginUid());
                shopCarInfo.setShopName(mData.getShopName());
                DatabaseUtil.setShopCar(mContext, shopCarInfo);
            } else {
                UIHelper.ToastMessage(mContext, "不可购买自家商品哦,亲!");
            }
        } else {
            UIHelper.ToastMessage(mContext, "无法获取商品信息");
        }
    }

    /**
     * Clears the static record, so each image fades in again on its next load in every instance of
     * this adapter.
     */
    public void cleanDisplayedImages() {
        AnimateFirstDisplayListener.displayedImages.clear();
    }

    /**
     * Appends to the caller's list without notifying; notifyDataSetChanged must follow for the row
     * to appear.
     */
    public void addItem(GoodsInfoData item) {
        data.add(item);
    }

    /**
     * Fades a bitmap in over 500 ms only the first time its URI finishes loading in this process;
     * later loads keep the plain display. A failed load (null bitmap) is not recorded. The static
     * list is wrapped for synchronized access and searched linearly on every completion.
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
