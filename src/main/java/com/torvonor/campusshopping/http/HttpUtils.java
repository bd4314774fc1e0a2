/*
 * Sends the app's HTTP requests and answers simple network-state questions. String requests go
 * either to CustomHttpURLConnection or to CustomHttpClient, and images are fetched with a plain
 * HttpURLConnection. post() turns a bean into form parameters by calling its getters through
 * reflection, puts the logged-in user id in front, posts the result through HttpClient, and trims
 * any leading markup from the reply. Several methods catch their exceptions and return null, false
 * or an empty string instead.
 */
package com.torvonor.campusshopping.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.bean.Update;
import com.torvonor.campusshopping.util.URLs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.UploadProgress;
import org.apache.http.message.BasicNameValuePair;

//网络连接类
public class HttpUtils {

	/**
	 * post请求URL
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String postByHttpURLConnection(Context context,String url, NameValuePair... params) {
		return CustomHttpURLConnection.PostFromWebByHttpURLConnection(context,url, params);
	}

	/**
	 * get请求URL
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getByHttpURLConnection(Context context,String url, NameValuePair... params) {
		return CustomHttpURLConnection.GetFromWebByHttpUrlConnection(context,url, params);
	}

	/**
	 * post请求URL
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String postByHttpClient(Context context,String url, NameValuePair... params) {
		// Every request in the manager package goes through this method, either directly or
		// through post().
		return CustomHttpClient.PostFromWebByHttpClient(context,url, params);
	}

	/**
	 * get请求URL
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getByHttpClient(Context context,String url, NameValuePair... params) {
		return CustomHttpClient.getFromWebByHttpClient(context,url, params);
	} 
	
	/**
	 * 获取网络图片
	 */
	public static Bitmap getNetBitmap(String url) {
		// Stays null when the URL is malformed, when I/O fails, or when BitmapFactory cannot
		// decode the stream. Errors are only printed.
		Bitmap bitmap = null;
		try {
			// 把传过来的路径转成URL
			URL imgUrl = new URL(url);
			// 获取连接
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// 获取输入流
			InputStream is = conn.getInputStream();
			// 将输入流转换为bitmap
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭流
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将对象的各属性值连同当前用户id作为参数post到url
	 * @param appContext
	 * @param obj
	 * @param url
	 * @return
	 */
	public static String post(MyApplication appContext, Object obj, String url) {

		// getDeclaredFields returns only the fields the class itself declares, not inherited ones,
		// and the JVM does not fix their order.
		Field[] fields = obj.getClass().getDeclaredFields();
		// Slot 0 holds userId, so field k goes into slot k+1.
		NameValuePair[] nameValue = new NameValuePair[fields.length + 1];
		nameValue[0] = new BasicNameValuePair("userId",
				appContext.getLoginUid() + "");
		for (int i = 1; i <= fields.length; i++) {

			// The cast never fails, because the helper returns only a String or null.
			String param = (String) getFieldValueByName(fields[i - 1].getName(),
					obj);
			// A field without a public getter leaves its slot null in the array that is posted.
			if (param != null && !param.equals("null")) {
				nameValue[i] = new BasicNameValuePair(fields[i - 1].getName(),
						param);
			}

		}

		String s = postByHttpClient(appContext, url, nameValue);
		if (s != null) {
			// If the reply contains '<', everything up to and including the first '>' is dropped.
			// For example, "<p>{...}" gives x=2, and substring(3) leaves "{...}".
			if (s.indexOf("<") >= 0) {
				int x = s.indexOf(">");
				if (x >= 0) {
					s = s.substring(x + 1);
					Log.d("T", s);
				}
			}
		}
		return s;
	}

	/**
	 * @param appContext
	 * @param fileName
	 * @param url
	 * @return
	 */
	public static String uploadFile(MyApplication appContext, String fileName,
			String url, UploadProgress up) {
		// A thrown failure yields an empty string; an upload that fails its retries without throwing
		// yields null.
		String reply = "";
		try {
			reply = CustomHttpClient.UploadFileByHttpClient(appContext,
					url, fileName, up);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}

	/**
	 * @param ctx
	 * @return
	 */
	public static Update checkVersion(MyApplication ctx) {
		String url = URLs.getWebHostUrl(ctx, "/apk/apk.xml");
		String xml = getByHttpURLConnection(ctx, url);
		Update update = null;
		// Any exception from parsing is swallowed, so callers get null and must check for it.
		try {
			update = Update.parse(xml);
		} catch (Exception e) {
		}
		return update;
	}

	// 根据属性名获取属性值
	private static Object getFieldValueByName(String fieldName, Object o) {
		Object value = null;
		try {
			// The getter name is built by capitalising the first letter, so "status" becomes
			// "getStatus". getMethod finds only public methods, and any failure (including an
			// empty name) returns null.
			String firstLetter = fieldName.substring(0, 1).toUpperCase(); // 获得属性的首字母
			String getter = "get" + firstLetter + fieldName.substring(1); // 拼接出属性对应的getXxx()方法的字符串名称
			Method method = o.getClass().getMethod(getter); // 获取该方法对象
			// Concatenation turns every result into text: int 2 becomes "2", and a null return
			// becomes the string "null".
			value = "" + method.invoke(o); // 调用此方法
		} catch (Exception e) {
		}

		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean isMobileDataEnable(Context context) {
		String TAG = "httpUtils.isMobileDataEnable()";
		boolean isMobileDataEnable = false;
		try {
			isMobileDataEnable = NetWorkHelper.isMobileDataEnable(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return isMobileDataEnable;
	}

	/**
	 * 判断Wifi是否打开
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiDataEnable(Context context) {
		boolean isWifiDataEnable = false;
		try {
			isWifiDataEnable = NetWorkHelper.isWifiDataEnable(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWifiDataEnable;
	}

	public static void setMobileDataEnabled(Context context, boolean enabled) {
		try {
			NetWorkHelper.setMobileDataEnabled(context, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param context
	 * @return
	 */
	public static boolean isNetworkRoaming(Context context) {
		// Unlike the methods above, this one lets exceptions from NetWorkHelper reach the caller.
		return NetWorkHelper.isNetworkRoaming(context);
	}

}
