/*
 * Feeds the home-page ad carousel. A huge item count makes the gallery look endless, and every
 * position is folded back onto the shared static ad list by modulo. getView reuses or inflates a
 * row and starts an asynchronous image load; its listener toggles the row's spinner and fades the
 * image in the first time its URI is shown. On first use getView also attaches a selection
 * listener that tells HomeActivity which indicator dot to highlight.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.activity.HomeActivity;
import com.torvonor.campusshopping.bean.AdsImageData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页轮播广告适配器。广告循环显示：getCount 取一个很大的数，第 position 项对应
 * data.get(position % data.size())。data 是静态的，HomeGuideGallery 读取它的大小。
 */
public class HomeImageAdapter extends BaseAdapter {

	/**
	 * Static, so constructing another adapter replaces the list for every instance and for any
	 * reader of HomeImageAdapter.data.
	 */
	public static List<AdsImageData> data;

	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public HomeImageAdapter(Context context, List<AdsImageData> list) {
		this.mContext = context;
		data = list;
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
		// 无广告时为空，有广告时无限循环
		if (data == null || data.size() == 0) {
			return 0;
		}
		// Integer.MAX_VALUE lets the user scroll almost without end; getItem and getView map
		// positions back with %.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 7 gives 7 % 3 = 1, the second ad. This relies on a non-empty list,
		// which holds whenever getCount is non-zero.
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw position, not the wrapped index, so ids stay distinct across laps of the
		// loop.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_image_item, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.gallery_image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int cur = position % data.size();
		// Final copy so the anonymous listener below can reach this row's spinner.
		final ProgressBar spinner = holder.progress;
		// Any exception from starting the load is printed and swallowed, so the row is still
		// returned.
		try {
			imageLoader.displayImage(data.get(cur).getAdimage(), holder.image, options,
					new AnimateFirstDisplayListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 轮播选中项变化时（定时切换或手指滑动），把对应的指示点设为选中状态
		if (mContext instanceof HomeActivity && parent instanceof AdapterView
				&& ((AdapterView<?>) parent).getOnItemSelectedListener() == null) {
			((AdapterView<?>) parent).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// pos is the raw gallery position, so with 3 ads position 7 highlights dot 1. data
				// is read when the callback runs, so it follows a list replaced later.
				@Override
				public void onItemSelected(AdapterView<?> view, View item, int pos, long id) {
					((HomeActivity) mContext).changePointView(pos % data.size());
				}

				@Override
				public void onNothingSelected(AdapterView<?> view) {
				}
			});
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView image;
		ProgressBar progress;
	}

	/**
	 * Image listener whose onLoadingComplete fades a fresh bitmap in. Subclasses that override it
	 * must call super to keep the effect.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and shared by every listener, so each URI fades in only the first
		 * time it is shown in the process. Entries are never removed.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// With no bitmap nothing is animated or recorded, so the URI can still fade in on a
			// later load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms. The URI is recorded afterwards, so later displays appear
					// without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
