/*
 * Answers connectivity questions through the system ConnectivityManager: whether the mobile or
 * Wi-Fi network is connected, whether the active network is a roaming mobile one, and switching
 * mobile data by reflection. Every method fetches the manager afresh from the Context it is given,
 * so nothing is cached between calls.
 */
package com.torvonor.campusshopping.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

/**
 * 网络状态工具
 */
public class NetWorkHelper {

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 移动数据网络是否已连接
	 */
	public static boolean isMobileDataEnable(Context context) throws Exception {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null on a device with no network of this type, so null counts as
		// not connected.
		return info != null && info.isConnected();
	}

	/**
	 * Wifi是否已连接
	 */
	public static boolean isWifiDataEnable(Context context) throws Exception {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * 打开/关闭移动数据(系统隐藏接口, 不支持的系统上抛出NoSuchMethodException)
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) throws Exception {
		ConnectivityManager cm = getManager(context);
		// The method is looked up by name at run time; where ConnectivityManager has no public
		// setMobileDataEnabled(boolean), getMethod throws and the exception reaches the caller,
		// and any exception raised inside the call comes back wrapped in
		// InvocationTargetException.
		Method method = cm.getClass().getMethod("setMobileDataEnabled", boolean.class);
		method.invoke(cm, enabled);
	}

	/**
	 * 当前网络是否为漫游中的移动网络
	 */
	public static boolean isNetworkRoaming(Context context) {
		ConnectivityManager cm = getManager(context);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null and the result is false; a roaming network that
		// is not of mobile type also gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
	}
}
