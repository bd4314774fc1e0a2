/*
 * Backs a ViewPager of full-size images. Each page is inflated on demand, its URL is chosen from
 * the ImageInfo, and the image loads asynchronously while a spinner shows until the load ends. The
 * page view itself is the key returned to the pager, which is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.ImageInfo;
import com.torvonor.campusshopping.util.StringUtils;

import java.util.List;

/**
 * 图片浏览页的 ViewPager 适配器，每页一张图片。有远程地址时显示远程图片，否则显示本地图片。
 */
public class ViewImageAdapter extends PagerAdapter {

	private final List<ImageInfo> images;
	private final Context mContext;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ViewImageAdapter(Context context, List<ImageInfo> imgs) {
		this.mContext = context;
		this.images = imgs;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片缓存在内存中
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisc() // 设置下载的图片缓存在SD卡中
				.displayer(new SimpleBitmapDisplayer())
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		// A null list yields no pages.
		return images != null ? images.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the page view that instantiateItem returned.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated against the container to get its layout params but not attached; addView below
		// attaches it.
		View page = LayoutInflater.from(mContext).inflate(R.layout.item_pager_image, container, false);
		ImageView imgView = (ImageView) page.findViewById(R.id.image);
		final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
		ImageInfo info = images.get(position);
		// 远程地址优先，没有时使用本地地址
		String url = info.getRemoteUrl();
		if (StringUtils.isEmpty(url)) {
			url = info.getLocalUrl();
		}
		try {
			// The subclass hides the spinner on failure or completion, and on completion calls
			// super so the first display fades in.
			imageLoader.displayImage(url, imgView, options, new HomeImageAdapter.AnimateFirstDisplayListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		} catch (Exception e) {
			// 图片显示出错
			e.printStackTrace();
			// If starting the load throws, no callback will hide the spinner, so it is hidden
			// here.
			loading.setVisibility(View.GONE);
		}
		// Index 0 only sets the child order; the pager places pages by their position.
		container.addView(page, 0);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page view that instantiateItem returned.
		container.removeView((View) object);
	}
}
