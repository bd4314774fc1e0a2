/*
 * Sends form POSTs, multipart file uploads and query-string GETs to the server and returns the
 * response body as text. All three obtain the client from getHttpClient, which lazily builds one
 * shared DefaultHttpClient under the class lock, so the timeouts fixed at first use apply to every
 * later request. POST and GET add the logged-in user's id from MyApplication. POST and upload
 * retry up to RETRY_TIME attempts, while GET tries once. On HTTP 200 each method strips the body
 * through its first '>' before returning it.
 */
package com.torvonor.campusshopping.http;

import android.content.Context;
import android.util.Log;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.util.CommonLog;
import com.torvonor.campusshopping.util.LogFactory;
import com.torvonor.campusshopping.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.UploadProgress;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class CustomHttpClient {

	/**
	 * Private constructor; everything is reached through the static methods.
	 */
	private CustomHttpClient() {
	}

	/**
	 * Attempt limit for the POST and upload loops: with 3, attempts run at time 0, 1 and 2, with
	 * at most two 1-second pauses between them.
	 */
	private static final int RETRY_TIME = 3;
	/**
	 * Shared client created once by getHttpClient and reused by every request; it is read and
	 * written only inside that synchronized method.
	 */
	private static HttpClient customerHttpClient;
	private static final String CHARSET_UTF8 = "UTF-8";
	private static String TAG = "CustomHttpClient";
	private static final CommonLog log = LogFactory.createLog();


	/**
	 * Posts the pairs as a UTF-8 form and returns the trimmed body on HTTP 200, skipping null
	 * entries. Returns null once attempts run out after a non-200 status, an encoding or protocol
	 * error, or any other runtime failure. An IOException on the last attempt instead throws a
	 * RuntimeException carrying http_exception_error.
	 */
	public static String PostFromWebByHttpClient(Context context, String url,
			NameValuePair... nameValuePairs) {
		MyApplication appCtx = (MyApplication) context.getApplicationContext();
		int time = 0;
		String result = null;
		do {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Tracks whether the caller already supplied userId, so the logged-in uid is added
				// only when it is missing; the list is rebuilt on each attempt.
				boolean has_uid = false;
				if (nameValuePairs != null) {
					for (int i = 0; i < nameValuePairs.length; i++) {
						if (nameValuePairs[i] == null) {
							continue;
						}
						params.add(nameValuePairs[i]);
						if (nameValuePairs[i].getName().equals("userId")) {
							has_uid = true;
						}
					}
				}
				if (!has_uid) {
					params.add(new BasicNameValuePair("userId", appCtx
							.getLoginUid() + ""));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						CHARSET_UTF8);
				LogUtil.i(TAG, url + params.toString());
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(entity);
				HttpClient httpClient = CustomHttpClient.getHttpClient(context);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = httpResponse.getEntity();
					result = (resEntity == null) ? null : EntityUtils
							.toString(resEntity, CHARSET_UTF8);
					// Drops everything up to and including the first '>' when the body contains
					// '<', and later tags stay. Example: "<string>ok</string>" becomes
					// "ok</string>".
					if (result != null && result.indexOf("<") >= 0) {
						int x = result.indexOf(">");
						if (x >= 0) {
							result = result.substring(x + 1);
							Log.d("T", result);
						}
					}
					LogUtil.i(TAG, result);
					return result;
				}
				// Consumes the body so the pooled connection can be reused, then throws. The
				// generic Exception clause counts the attempt and retries without a pause, so
				// three non-200 replies end with null.
				EntityUtils.consume(httpResponse.getEntity());
				throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e.getMessage());
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e1) {
					}
					// continue jumps to the loop condition, which holds because time < RETRY_TIME
					// was just checked.
					continue;
				}
				e.printStackTrace();
				break;
			} catch (ClientProtocolException e) {
				Log.w(TAG, e.getMessage());
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				break;
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				throw new RuntimeException(context.getResources().getString(
						R.string.http_exception_error), e);
			} catch (Exception e) {
				e.printStackTrace();
				time++;
			}

		} while (time < RETRY_TIME);
		return result;
	}

	/**
	 * Uploads the file as one multipart part named fileUpName and returns the trimmed body on HTTP
	 * 200, with the same retry and error handling as PostFromWebByHttpClient. No userId is added.
	 * A null fileName fails at startsWith, and the generic clause retries that until the method
	 * returns null.
	 */
	public static String UploadFileByHttpClient(Context context, String url,
			String fileName, UploadProgress up) {


		MyApplication appCtx = (MyApplication) context.getApplicationContext();
		int time = 0;
		String result = null;
		do {
			try {
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity multipartEntity = new MultipartEntity();
				String path = fileName;

				// 去掉 "file:/" 前缀, 得到文件路径
				if (path.startsWith("file:/")) {
					path = path.substring(6);
				}

				FileBody fileBody = new FileBody(new File(path));
				fileBody.setUploadProgress(up);
				multipartEntity.addPart(new FormBodyPart("fileUpName", fileBody));
				httpPost.setEntity(multipartEntity);
				HttpClient httpClient = CustomHttpClient.getHttpClient(context);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = httpResponse.getEntity();
					result = (resEntity == null) ? null : EntityUtils
							.toString(resEntity, CHARSET_UTF8);
					if (result != null && result.indexOf("<") >= 0) {
						int x = result.indexOf(">");
						if (x >= 0) {
							result = result.substring(x + 1);
							Log.d("T", result);
						}
					}
					LogUtil.i(TAG, result);
					return result;
				}
				EntityUtils.consume(httpResponse.getEntity());
				throw new RuntimeException("Error on Execute Upload");
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e.getMessage());
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				break;
			} catch (ClientProtocolException e) {
				Log.w(TAG, e.getMessage());
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				e.printStackTrace();
				break;
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e1) {
					}
					continue;
				}

				e.printStackTrace();
				throw new RuntimeException(context.getResources().getString(
						R.string.http_exception_error), e);
			} catch (Exception e) {
				e.printStackTrace();
				time++;
			}

		} while (time < RETRY_TIME);
		return result;
	}

	/**
	 * Single-attempt GET. userId is always the first query parameter, and caller pairs follow
	 * it with URL-encoded values. Any non-200 status or I/O error becomes a RuntimeException with the
	 * http_exception_error message.
	 */
	public static String getFromWebByHttpClient(Context context, String url,
			NameValuePair... nameValuePairs) {
		log.d("getFromWebByHttpClient url = " + url);
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			MyApplication appCtx = (MyApplication) context.getApplicationContext();
			// userId is appended even when a caller pair also carries userId, and the '?' assumes
			// url has no query string yet.
			sb.append("?userId=").append(appCtx.getLoginUid());
			if (nameValuePairs != null && nameValuePairs.length > 0) {
				for (int i = 0; i < nameValuePairs.length; i++) {
					sb.append("&");
					// Only values are URL-encoded; names are written as given. Example: ("q", "a
					// b") with uid 7 gives "?userId=7&q=a+b". A null value throws
					// NullPointerException, which no clause here catches.
					sb.append(String.format("%s=%s",
							nameValuePairs[i].getName(),
							URLEncoder.encode(nameValuePairs[i].getValue(), CHARSET_UTF8)));
				}
			}
			HttpGet httpRequest = new HttpGet(sb.toString());
			HttpClient httpclient = CustomHttpClient.getHttpClient(context);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No charset is passed, so decoding uses the entity's declared charset or the
				// library default rather than the UTF-8 the other two methods force.
				String result = EntityUtils.toString(httpResponse.getEntity());
				LogUtil.i(TAG, result);
				if (result != null && result.indexOf("<") >= 0) {
					int x = result.indexOf(">");
					if (x >= 0) {
						result = result.substring(x + 1);
						Log.d("T", result);
					}
				}
				return result;
			}
			EntityUtils.consume(httpResponse.getEntity());
			throw new RuntimeException(context.getResources().getString(R.string.http_exception_error));
		} catch (ParseException e) {
			throw new RuntimeException(context.getResources().getString(R.string.http_exception_error), e);
		} catch (IOException e) {
			log.e("IOException ");
			e.printStackTrace();
			throw new RuntimeException(context.getResources().getString(R.string.http_exception_error), e);
		}

	}

	/**
	 * Lazily builds the shared client under the class lock, so concurrent first calls create only
	 * one client. Its settings are fixed at creation: if the first call happens off Wi-Fi, the
	 * 10000 ms connect timeout stays for the whole process.
	 */
	public synchronized static HttpClient getHttpClient(Context context) {
		if (null == customerHttpClient) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET_UTF8);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
			// 超时设置
			/* 从连接池中取连接的超时时间 */
			ConnManagerParams.setTimeout(params, 1000);
			int ConnectionTimeOut = 3000;
			// The connect timeout is 3000 ms when HttpUtils.isWifiDataEnable returns true and
			// 10000 ms otherwise.
			if (!HttpUtils.isWifiDataEnable(context)) {
				ConnectionTimeOut = 10000;
			}
			/* 连接超时 */
			HttpConnectionParams.setConnectionTimeout(params,
					ConnectionTimeOut);
			/* 请求超时 */
			HttpConnectionParams.setSoTimeout(params, 4000);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// A thread-safe connection manager lets the one shared client serve requests from
			// several threads at once.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);
			customerHttpClient = new DefaultHttpClient(conMgr, params);

		}
		return customerHttpClient;
	}

}
