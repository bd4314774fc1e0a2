/*
 * Sends form POSTs and GETs over HttpURLConnection. Both entry points encode the name/value pairs,
 * open a connection with network-dependent timeouts, read the body only for status 200, and always
 * disconnect in finally. An exception at any step is logged and turned into null.
 */
package com.torvonor.campusshopping.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * 基于HttpURLConnection的请求, 与CustomHttpClient同样的调用方式:
 * 成功(状态200)返回应答正文(UTF-8), 任何失败返回null, 不抛出异常。
 */
public class CustomHttpURLConnection {
	private static final String TAG = "CustomHttpURLConnection";
	private static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * Private constructor; only the static methods are used.
	 */
	private CustomHttpURLConnection() {
	}

	/**
	 * 以表单(UTF-8)方式post参数, null参数跳过
	 */
	public static String PostFromWebByHttpURLConnection(Context context, String url,
			NameValuePair... params) {
		HttpURLConnection conn = null;
		try {
			// Encoded before connecting so the exact byte length is known for fixed-length
			// streaming.
			byte[] body = encodeParams(params).getBytes(CHARSET_UTF8);
			conn = openConnection(context, url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of body.length and streams without buffering; writing a
			// different number of bytes fails.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			return readResponse(conn);
		} catch (Exception e) {
			Log.w(TAG, "post " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, releasing the connection after the body has
				// been read.
				conn.disconnect();
			}
		}
	}

	/**
	 * get请求, 参数拼接到url的查询串中
	 */
	public static String GetFromWebByHttpUrlConnection(Context context, String url,
			NameValuePair... params) {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			if (query.length() > 0) {
				url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
			conn = openConnection(context, url);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (Exception e) {
			Log.w(TAG, "get " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection openConnection(Context context, String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 与CustomHttpClient相同: Wifi下连接超时3秒, 否则10秒
		conn.setConnectTimeout(HttpUtils.isWifiDataEnable(context) ? 3000 : 10000);
		conn.setReadTimeout(10000);
		// Bypasses the HTTP cache so each call reaches the server.
		conn.setUseCaches(false);
		return conn;
	}

	private static String encodeParams(NameValuePair... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				// Null pairs are skipped. For example, ("a","x y"), null, ("b", null) encodes to
				// "a=x+y&b=", since URLEncoder turns spaces into +.
				if (p == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), CHARSET_UTF8)).append('=');
				if (p.getValue() != null) {
					sb.append(URLEncoder.encode(p.getValue(), CHARSET_UTF8));
				}
			}
		}
		return sb.toString();
	}

	private static String readResponse(HttpURLConnection conn) throws Exception {
		// Any other status, such as 404 or 500, returns null without reading the error body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.w(TAG, "status " + conn.getResponseCode() + " from " + conn.getURL());
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return new String(bos.toByteArray(), CHARSET_UTF8);
	}
}
