/*
 * Caches bitmaps by string key through soft references, so the garbage collector may reclaim any
 * entry under memory pressure. get() drops keys whose bitmap is gone. The constructor registers
 * the cache with the application's low-memory listeners, and each notification clears every entry.
 * from() returns the instance held by the application.
 */
package com.torvonor.campusshopping.track;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvonor.campusshopping.persists.BaseApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache implements BaseApplication.OnLowMemoryListener {

	// 软引用缓存，内存不足时其中的Bitmap可被回收
	private final HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();

	public static ImageCache from(Context ctx) {
		return TodayUtils.getImageCache(ctx);
	}

	public ImageCache(Context context) {
		// 注册内存监听事件
		TodayUtils.getTodayApplication(context).registerOnLowMemoryListener(this);
	}

	public void put(String id, Bitmap bmp) {
		mSoftCache.put(id, new SoftReference<Bitmap>(bmp));
	}

	/**
	 * Returns null both for an unknown key and for an entry whose bitmap was reclaimed. A
	 * reclaimed entry is also removed, so the map does not keep dead references.
	 */
	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = mSoftCache.get(id);
		Bitmap bmp = null;
		if (ref == null) {
			return bmp;
		}
		bmp = ref.get();
		if (bmp == null) {
			mSoftCache.remove(id);
		}
		return bmp;
	}

	public void flush() {
		mSoftCache.clear();
	}

	@Override
	public void onLowMemoryReceived() {
		System.out.println("Low Memory Received. Clear the cached images to release images.");
		flush();
	}

}
