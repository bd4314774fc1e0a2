/*
 * Builds full server addresses from a base string resource and a relative path, joined with
 * exactly one slash.
 */
package com.torvonor.campusshopping.util;

import android.content.Context;

import com.torvonor.campusshopping.R;

/**
 * 接口地址：服务器根地址取自字符串资源，再拼上相对路径
 */
public class URLs {

	/**
	 * 接口地址（host_base_url + path）
	 * @param ctx
	 * @param path 如 "app/..." 或 "/apk/apk.xml"
	 * @return
	 */
	public static String getWebHostUrl(Context ctx, String path) {
		return join(ctx.getString(R.string.host_base_url), path);
	}

	/**
	 * WAP页面地址（point_base_url + path）
	 * @param ctx
	 * @param path 如 "/webapp/..."
	 * @return
	 */
	public static String getWAPHostUrl(Context ctx, String path) {
		return join(ctx.getString(R.string.point_base_url), path);
	}

	private static String join(String base, String path) {
		// Every leading slash is stripped and one trailing slash is ensured on the base, so a base
		// of "root" or "root/" with "/apk/apk.xml" or "apk/apk.xml" always gives
		// "root/apk/apk.xml".
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		return base + path;
	}

}
