/*
 * Builds Apache HttpClient instances that share one static cookie store, so cookies received
 * through any client are sent by the others. getHttpClient() lazily builds a pooled, thread-safe
 * client held only by a soft reference and rebuilds it once that reference is cleared. The
 * two-argument variant builds a fresh single-connection client with caller timeouts and one retry.
 * The class also maps a URL path to a file inside a cache directory and closes expired or all
 * connections.
 */
package com.torvonor.campusshopping.track;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class PeckerHttpUtil {
	/**
	 * All three timeouts are in milliseconds: 5 s for a socket read, 10 s to connect, and 30 s to
	 * wait for a pooled connection.
	 */
	private static final int TIMEOUT_SOCKET = 5000;
	private static final int TIMEOUT_CONNECTION = 10000;
	private static final int TIMEOUT_TOTAL = 30000;
	/**
	 * Every client built here uses this store, so a session cookie set through one client is
	 * reused by the rest.
	 */
	private static CookieStore  cookieStore = new BasicCookieStore(); 
	/**
	 * Held through a soft reference, so the pooled client may be reclaimed under memory pressure
	 * and is then rebuilt on the next call.
	 */
	private static SoftReference<HttpClient> client_; 
	private static SoftReference<HttpClient> clientTimeout_; 

	public static HttpClient getHttpClient(){
		 // Builds the client when none was built yet or when the soft reference has been cleared.
		 if(client_==null||client_.get()==null){
			 HttpParams httpParams = new BasicHttpParams();
			 HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
			 HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
			 ConnManagerParams.setMaxTotalConnections(httpParams, 5);
			 ConnManagerParams.setTimeout(httpParams, TIMEOUT_TOTAL);
			 
			 // This cookie spec delegates validation unchanged to browser-compatible rules. It
			 // takes effect only because it is registered under the same name that the cookie
			 // policy selects below.
			 CookieSpecFactory csf = new CookieSpecFactory() { 
				 public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
							@Override
							public void validate(Cookie cookie, CookieOrigin origin)
									throws MalformedCookieException {
								super.validate(cookie, origin);
							} 
					}; 
				} 
			}; 
			 SchemeRegistry schemeRegistry = new SchemeRegistry(); 
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
					SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
					schemeRegistry .register(new Scheme("https", sslSocketFactory, 443));
					// A thread-safe manager lets several threads share this one client, up to the
					// 5 connections set above.
					ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
							httpParams, schemeRegistry);
			 DefaultHttpClient client = new DefaultHttpClient(connManager, httpParams);
			 client.setCookieStore(cookieStore);
			 // The spec is registered under "todays" and then chosen as the cookie policy,
			 // so the name must match in both calls.
			 client.getCookieSpecs().register("todays", csf); 
			 client.getParams().setParameter("http.protocol.cookie-policy", "todays"); 
			 // Sends all cookies in one Cookie header rather than one header per cookie.
			 client.getParams().setParameter("http.protocol.single-cookie-header", true); 
			 client_ = new SoftReference<HttpClient>(client);
		 }
		 return client_.get();
	}
	/**
	 * Builds a new, uncached client on every call. The caller's sotimeout serves both as the read
	 * timeout and as the wait for the single connection, and the socket buffer is 4096 bytes.
	 */
	public static HttpClient getHttpClient(int timeout,int sotimeout){
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, sotimeout);
			ConnManagerParams.setMaxTotalConnections(httpParams, 1);
			ConnManagerParams.setTimeout(httpParams, sotimeout);
			HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
			CookieSpecFactory csf = new CookieSpecFactory() { 
				public CookieSpec newInstance(HttpParams params) {
					return new BrowserCompatSpec() {
						@Override
						public void validate(Cookie cookie, CookieOrigin origin)
							throws MalformedCookieException {
							super.validate(cookie, origin);
						}
					}; 
				} 
			}; 
			 
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry .register(new Scheme("https", sslSocketFactory, 443));

			// This manager holds just one connection, so requests on this client should not
			// overlap.
			SingleClientConnManager connectionManager = new SingleClientConnManager(
				httpParams, schemeRegistry);
			
			DefaultHttpClient client = new DefaultHttpClient(connectionManager , httpParams);
			client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
				@Override
				public boolean retryRequest(IOException exception,
						int executionCount, HttpContext context) {
					// executionCount is 1 on the first failure, so the request is retried once:
					// count 1 returns true and count 2 returns false.
					if (executionCount < 2) {
						return true;
					}
					return false;
				}
			});
			client.setCookieStore(cookieStore);
			client.getCookieSpecs().register("todays", csf); 
			client.getParams().setParameter("http.protocol.cookie-policy", "todays"); 
			client.getParams().setParameter("http.protocol.single-cookie-header", true); 
		
			return client;
	}
 
	
	public static String getDownloadResourceStoredFullPath(String imgurl,String cachePath) {
		String savePicPath = null;
		try {
			URL murl = new URL(imgurl);
			File storePath = new File(cachePath); 
			storePath.mkdirs();
			File storeStreamFile = new File(storePath, murl.getFile());
			if (isWithinDirectory(storePath, storeStreamFile)) {
				savePicPath = storeStreamFile.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return savePicPath;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
	 * a separator to the base keeps /c/ab from counting as inside /c/a.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (target.equals(base)) {
			return true;
		}
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * Closes only connections whose keep-alive has expired, so the client stays usable. Any
	 * exception is ignored.
	 */
	public static void releaseClient(HttpClient client){
		try{
			if(client.getConnectionManager()!=null)
				client.getConnectionManager().closeExpiredConnections();
		}catch(Exception e){}
	}
	/**
	 * Shuts down the cached pooled client's connection manager. The cached reference itself is
	 * left in place, and any exception is ignored.
	 */
	public static void shutdownHttpConnection(){
		try{
			if(client_!=null&&client_.get()!=null)
				client_.get().getConnectionManager().shutdown();
		}catch(Exception e){}
	}
}
