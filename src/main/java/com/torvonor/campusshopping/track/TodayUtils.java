/*
 * Static shortcuts that cast the application context to BaseApplication, reach its shared
 * ImageCache, and map a download URL to a path under the app's external cache directory.
 */
package com.torvonor.campusshopping.track;

import android.content.Context;

import com.torvonor.campusshopping.persists.BaseApplication;

public class TodayUtils {

	private TodayUtils() {
	}

	public static BaseApplication getTodayApplication(Context ctx) {
		return (BaseApplication) ctx.getApplicationContext();
	}

	public static ImageCache getImageCache(Context ctx) {
		return getTodayApplication(ctx).getImageCache();
	}

	public static String getPictureLocalPath(Context ctx, String furl) {
		String filepath = PeckerHttpUtil.getDownloadResourceStoredFullPath(furl, getTodayApplication(ctx).getExternalCacheDir().getAbsolutePath());
		return filepath;
	}
}
