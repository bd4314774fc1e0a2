/*
 * Shows a grid of images, each either an upload placeholder, a local file or a remote URL, and
 * gives each item the progress bar of its cell. Loading goes through the shared ImageLoader with
 * the options built in the constructor and HomeImageAdapter's listener.
 */
package com.torvonor.campusshopping.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.ImageInfo;
import com.torvonor.campusshopping.util.StringUtils;

import java.util.List;

public class ListImageAdapter extends BaseAdapter {

	private final List<ImageInfo> images;
	private final Activity activity;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new HomeImageAdapter.AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public ListImageAdapter(Activity act, List<ImageInfo> imgs) {
		this.activity = act;
		this.images = imgs;
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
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
		// A null list gives an empty grid instead of an exception.
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return images.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View vc, ViewGroup parent) {
		// A fresh cell is inflated on every call and the passed-in view is not reused, so each
		// ImageInfo is linked to the progress bar of the cell just built.
		vc = LayoutInflater.from(activity).inflate(R.layout.item_grid_image_view, null);
		ImageView imgView = (ImageView) vc.findViewById(R.id.imageView1);
		ProgressBar pbar = (ProgressBar) vc.findViewById(R.id.progressBar1);
		final ImageInfo info = images.get(pos);
		info.setProgressBar(pbar);
		try {
			// The checks run in order: the id "-1" marks the upload tile, then an empty remote URL
			// falls back to the local path, and otherwise the remote URL is used. When both URLs
			// are empty nothing is loaded and the cell keeps its layout defaults.
			if ("-1".equals(info.getImageId())) {
				pbar.setVisibility(View.GONE);
				imgView.setImageResource(R.drawable.upload);
			} else if (StringUtils.isEmpty(info.getRemoteUrl())) {
				if (!StringUtils.isEmpty(info.getLocalUrl())) {
					// The bar is shown only for a local image, and nothing in this class hides it
					// again; that is left to whoever holds the ImageInfo.
					pbar.setVisibility(View.VISIBLE);
					imageLoader.displayImage(info.getLocalUrl(), imgView, options, animateFirstListener);
				}
			} else {
				pbar.setVisibility(View.GONE);
				imageLoader.displayImage(info.getRemoteUrl(), imgView, options, animateFirstListener);
			}
		} catch (Exception e) {
			// 图片显示出错
			e.printStackTrace();
		}
		return vc;
	}
}
