package com.torvonor.campusshopping.adapter;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.bean.CategoryInfo;

import java.util.List;

/**
 * 分类网格适配器：每格显示分类图片和名称，隐藏的 id 文本保存 PCategoryId，点击时由调用方读取。
 */
public class CategoryConAdapter extends BaseAdapter {
	private Context mContext;
	private List<CategoryInfo> data;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new HomeImageAdapter.AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	public CategoryConAdapter(Context context, List<CategoryInfo> list) {
		this.mContext = context;
		this.data = list;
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
		return data != null ? data.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_gridview_con, null);
			holder.img = (ImageView) convertView.findViewById(R.id.brand_con_img);
			holder.name = (TextView) convertView.findViewById(R.id.brand_text);
			holder.id = (TextView) convertView.findViewById(R.id.id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryInfo info = data.get(position);
		holder.name.setText(info.getCategoryName());
		holder.id.setText(info.getPCategoryId());
		try {
			// ImgName 为分类图片的完整地址，为空时显示 ic_empty
			imageLoader.displayImage(info.getImgName(), holder.img, options, animateFirstListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static final class ViewHolder {
		ImageView img;
		TextView name;
		TextView id;
	}
}
