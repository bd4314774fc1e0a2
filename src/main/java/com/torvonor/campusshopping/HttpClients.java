/*
 * Builds Apache HttpClient instances and turns response bodies into a JSONObject or an int. Every
 * client from getHttpClient shares one static cookie store and one retry policy, so cookies
 * received through any client are sent by every later one. Each call creates its own thread-safe
 * connection manager, which shutDownClient releases once the caller is done with that client.
 */
package com.torvonor.campusshopping;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpClients {

	private static final String TAG = "HttpClients";

	/**
	 * Static and handed to every client, so session cookies (for example from a login) persist
	 * across clients for the life of the process.
	 */
	private  static CookieStore mCookieStore = new BasicCookieStore();
	
	/**
	 * executionCount counts attempts made so far: at 3 or more nothing is retried.
	 * NoHttpResponseException is retried below that limit (count 1 or 2 → retry), SSL handshake
	 * failures never are, and any other IOException is retried only for requests without a body,
	 * because resending a body-carrying request could repeat its effect.
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		@Override
		public boolean retryRequest(final IOException e, final int executionCount,
				final HttpContext context) {
			final boolean retry = false;
			if (executionCount >= 3) {
				return retry;
			}
			if (e instanceof NoHttpResponseException) {
				return true;
			}
			if (e instanceof SSLHandshakeException) {
				return retry;
			}
			// "http.request" is the standard context key under which the executing request is
			// stored.
			final HttpRequest request = (HttpRequest) context
					.getAttribute("http.request");
			final boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent) {
				return true;
			}
			return retry;
		}
	};

	/**
	 * Both timeouts are in milliseconds, and 0 means wait without limit.
	 */
	public static DefaultHttpClient getHttpClient(final int mConnectTimeout,final int mSoTimeout) {
		final HttpParams httpParams = new BasicHttpParams();
		// Connection timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, mConnectTimeout);
		// Socket timeout
		HttpConnectionParams.setSoTimeout(httpParams, mSoTimeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// Applies only to request bodies that set no charset of their own; responses are decoded
		// as UTF-8 below.
		HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(httpParams, true);

		final SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));


		// A new manager for every client: it owns the sockets and is closed only through
		// shutDownClient.
		final ClientConnectionManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);

	
		final DefaultHttpClient mDefaultHttpClient =  new DefaultHttpClient(cm, httpParams);
		mDefaultHttpClient.setHttpRequestRetryHandler(requestRetryHandler);
		mDefaultHttpClient.setCookieStore(mCookieStore);
		return mDefaultHttpClient;
	}

	public static void shutDownClient(HttpClient client) {
		client.getConnectionManager().shutdown();
	}
	
	
	
	/**
	 * Reads the whole body, decodes it as UTF-8 and parses it as JSON. A negative "status" (-3, or
	 * any other value below zero) is only logged, so callers must check it themselves. No entity
	 * gives an empty JSONObject, and read or parse failures are printed and rethrown.
	 */
	public static JSONObject processResponse(HttpResponse response) throws Throwable {
		JSONObject result ;
		if (response.getEntity() != null) {
			InputStream is = null;
			ByteArrayOutputStream os = null;
			try {
				is= response.getEntity().getContent();
				os = new ByteArrayOutputStream();
				final byte[] buff = new byte[10240];
				int len = -1;
				// Loops until read returns -1 at end of stream.
				while ((len = is.read(buff)) > 0) {
					os.write(buff, 0, len);
				}
				os.flush();
				Log.i(TAG, new String(os.toByteArray(), "utf-8"));
				result =  new JSONObject(new String(os.toByteArray(), "utf-8"));
				
				if (result.optInt("status") == -3) {
					Log.e(TAG, "ShouldLoginException");
				}else if(result.optInt("status") < 0){
					Log.e(TAG, "AccountSyncException");
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
				throw e;
			} finally{
				// If getContent failed, is is still null; the resulting exception from close is
				// swallowed here like any close failure.
				try {
					is.close();
				} catch (Throwable e) {
				}
				try {
					os.close();
				} catch (Throwable e2) {
					
				}
			}
		}else{
			result =new JSONObject();
		}
		return result;
	}
	/**
	 * The body must be plain decimal digits: "42" gives 42, while a trailing newline or a JSON
	 * body makes parseInt throw, and that exception is rethrown. No entity returns 0.
	 */
	public static int processResponseInt(HttpResponse response) throws Throwable {
		int num = 0;
		if (response.getEntity() != null) {
			InputStream is = null;
			ByteArrayOutputStream os = null;
			try {
				is= response.getEntity().getContent();
				os = new ByteArrayOutputStream();
				final byte[] buff = new byte[5120];
				int len = -1;
				while ((len = is.read(buff)) > 0) {
					os.write(buff, 0, len);
				}
				os.flush();
				// The body is parsed once for the log and again for num, so a malformed body
				// throws here before num is assigned.
				Log.i(TAG, "processResponseNum: "+Integer.parseInt(new String(os.toByteArray(), "utf-8")));
				 num = Integer.parseInt(new String(os.toByteArray(), "utf-8"));
				
			} catch (Throwable e) {
				e.printStackTrace();
				throw e;
			} finally{
				try {
					is.close();
				} catch (Throwable e) {
				}
				try {
					os.close();
				} catch (Throwable e2) {
					
				}
			}
		}
		
		return num;
	}
}
