/*
 * Handles navigation for the WebView in TodayWebViewActivity. Before every navigation it syncs
 * cookies, adding a UserId cookie only for the app's own web host. tel: links ask for confirmation
 * and then call, and every other URL loads in the same view. A progress dialog is shown from page
 * start until the page finishes or fails, and on finish the injected script text is run. Helper
 * methods read path segments of a URL, by position, to pick a screen or to read an image size.
 */
package com.torvonor.campusshopping.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvonor.campusshopping.MyApplication;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.track.ImageSize;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.util.URLs;

import java.io.IOException;
import java.net.URLDecoder;

/**
 * <pre>
 * js 页面加载等各个环节处理 在WEB页面加载完成后注入JS 
 */
public class TangrenWebViewClient extends WebViewClient {
	
	private TodayWebViewActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * Script text appended after "javascript:" and run on every page finish.
	 */
	private String tangrenInjection;
	private Paint paint;

	
	public TangrenWebViewClient(TodayWebViewActivity act) {
		this.activity = act;
		paint = new Paint();
		// Failures while loading the script are printed and swallowed, so construction always
		// completes.
		try {
			loadInjectionJavaScript();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载自定义JavaScript
	 * @throws IOException 
	 */
	protected void loadInjectionJavaScript() throws IOException {
		
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if (view.getContext() != null) {
			TangrenWebViewClient.synCookies(view.getContext(), url);
		}

		if(url != null && url.startsWith("tel:")){
			String telUrl;
			final String phone;
			if(url.startsWith("tel://")){
				phone = url.substring("tel://".length());
				telUrl = "tel:" +phone;
			}
			else{
				phone = url.substring("tel:".length());
				telUrl = "tel:" +phone;
			}
			final String mtelurl = telUrl;
			UIHelper.showDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.msg_call_phone) + phone + "?", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface arg0, int arg1) {
					 // ACTION_CALL dials straight away once the user confirms in the dialog.
					 Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse(mtelurl));
					 activity.startActivity(callIntent);
				 }
				});
		}else {
			// The split segments are only printed. Returning true means this client loads every
			// URL itself.
			String[] urlsplites = url.split("/");
			for (String urlsplite : urlsplites) {
				System.out.println("PT: "+urlsplite);
			}
			view.loadUrl(url);
		}
		return true;
	}
	
	/**
	 * 检测URL和某模板是否匹配
	 * 
	 * @param urlsplites
	 * @param sch
	 * @return
	 */
	public boolean checkUrl(String[] urlsplites,String sch){
		if(urlsplites != null && urlsplites.length > 5){
			return TextUtils.equals(urlsplites[4], sch);
		}
		return false;
	}
	/**
	 * 处理跳转视图 
	 * @param urlsplites 页面URL
	 * @param sch 模板
	 * @param actClazz 要跳转视图
	 */
	public void gotoActivity(String[] urlsplites, String sch, Class<?> actClazz){
		Intent actIntent = new Intent(activity, actClazz);
		if("promotions".equals(sch)){ //promotions/1
			actIntent.putExtra("companyId", Long.parseLong(urlsplites[5])); 
		}
		else if("ditu".equalsIgnoreCase(sch)){
			if(urlsplites != null && urlsplites.length > 7)
			try {
				actIntent.putExtra("ShopName", URLDecoder.decode(urlsplites[7],"utf-8")); 
				actIntent.putExtra("ShopAddress", URLDecoder.decode(urlsplites[8],"utf-8")); 
				actIntent.putExtra("ShopCity", URLDecoder.decode(urlsplites[9],"utf-8")); 
				actIntent.putExtra("ShopSubCity", URLDecoder.decode(urlsplites[10],"utf-8")); 
			} catch (Exception e) {
			}
		}
		else{ //默认
			actIntent.putExtra("url", sch); 
		}
		activity.startActivity(actIntent);
	}

	

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		// Keeps the dialog from this page start so onReceivedError or onPageFinished can hide it.
		this.progressDialog = activity.showProgressDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.hideProgressDialog(this.progressDialog);
		this.progressDialog = null;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		webView.loadUrl("javascript:" + tangrenInjection);
		activity.hideProgressDialog(this.progressDialog);
		this.progressDialog = null;
	}
	
	/**
     * 同步一下cookie
     */
    public static void synCookies(Context context, String url) {
    	// Cookies are accepted in general, and the sync at the end writes them out for the
    	// WebView.
    	CookieSyncManager.createInstance(context);  
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        MyApplication app = (MyApplication) (context.getApplicationContext());
        String userId = ""+app.getLoginUid();
        System.out.println(userId);
        // 用户身份只发给本应用的网页服务器
        if (url != null && url.startsWith(URLs.getWAPHostUrl(context, "")))
        	cookieManager.setCookie(url, "UserId="+userId);
        CookieSyncManager.getInstance().sync();
    }
    
    public boolean checkResourceUrlShouldIntercept(String url,ImageSize size){
    	boolean intercept = false;
    	String mUrl = url.toLowerCase();
    	if(mUrl.endsWith(".jpg") || mUrl.endsWith(".png")){
    		int index = mUrl.lastIndexOf("/");
    		if(index > 0){
    			mUrl = mUrl.substring(index);
    			index = mUrl.lastIndexOf("@");
    			if(index > 0){
    				mUrl = mUrl.substring(index + 1);
    				if(mUrl.contains("x")){
    					String[] values = mUrl.split("x");
    					if(values.length >= 2){
    						String widthText = values[0];
    						mUrl = values[1];
    						try {
    							size.width = Integer.parseInt(widthText);
							} catch (Exception e) {
							}
    						try {
    							mUrl = mUrl.toLowerCase();
    							if(mUrl.endsWith(".jpg") || mUrl.endsWith(".png")){
    								mUrl = mUrl.substring(0, mUrl.length() - 4);
    							}
								size.height = Integer.parseInt(mUrl);
							} catch (Exception e) {
							}
							if(size.width == size.height){
								intercept = true;
							}
    					}
    				}
    			}
    		}
    	}
    	return intercept;
    }
}
