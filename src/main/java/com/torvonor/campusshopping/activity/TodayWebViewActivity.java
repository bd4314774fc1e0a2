/*
 * Shows a web page in a WebView, loading the URL given in the launching Intent's "url" extra, with
 * JavaScript enabled and a JavaScript bridge exposed to the page as "android". The Intent extras
 * "SearchKey" and "HiddenTitle" choose between the layout with or without a search box and decide
 * whether the header is hidden. Results from other activities come back into the page: a
 * file-chooser result goes to the chrome client's pending callback, an added comment reloads the
 * page, and an uploaded image is passed to a page JavaScript function. A search reloads the
 * starting URL with a q parameter added.
 */
package com.torvonor.campusshopping.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.R;
import com.torvonor.campusshopping.util.DelayHandler;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class TodayWebViewActivity extends Activity implements View.OnClickListener, DelayHandler {
	protected WebView webView;

	public final static int REQUEST_ADD_COMMENT = 1; 
	public final static int REQUEST_SHARE_IT = 2; 
	public final static int REQUEST_CHOOSE_RESERVE_TIME = 3; 
	public final static int REQUEST_CHOOSE_RESERVE_PEOPLE = 4; 
	protected InputMethodManager inputMethodManager;
	private String metadataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layouts must contain webView1 and back_layout, because init looks them up without
		// null checks; the title is set only for the layout without search.
		if (isEnableSearch()) {
			setContentView(R.layout.activity_tangren_web_view_with_search);
		} else {
			setContentView(R.layout.activity_tangren_web_view);
			this.setTitle(R.string.app_name);
		}
		// init assigns webView, so it must run before the lines below that configure it.
		this.init();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		webView.setWebViewClient(new TangrenWebViewClient(this));
		// The chrome client is kept in a field because onActivityResult later reads its pending
		// upload callback.
		webChromeClient = new TangrenWebChromeClient(this);
		webView.setWebChromeClient(webChromeClient);
		// The Handler is created on the main thread here, so it is bound to the main looper.
		webView.addJavascriptInterface(new TangrenJavaScriptInterface(this, new Handler()), "android");
		
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAllowFileAccess(true);
		String url = getNavigateUrl();
		// A null or empty url loads nothing and leaves the WebView blank.
		if ((url != null) && (url.length() > 0)) {
			// Cookies are synced for the exact URL before each load; doSearch does the same for
			// its URL.
			TangrenWebViewClient.synCookies(this, url);
			webView.loadUrl(url);
		}
	}

	public void initCommonHeader() {
		
	}
	
	public boolean isEnableSearch() {
		return getIntent().getBooleanExtra("SearchKey", false);
	}
	
	public boolean shouldHiddenTitleBar() {
		return getIntent().getBooleanExtra("HiddenTitle", false);
	}
	
	public String getNavigateUrl() {
		return getIntent().getStringExtra("url");
	}
	
	public void parseWebViewUrl(WebView wv) {
	}
	
	@SuppressLint("NewApi")
	protected void init() {

		webView = (WebView) findViewById(R.id.webView1);
		findViewById(R.id.back_layout).setOnClickListener(this);
		edSearch = (EditText) findViewById(R.id.edSearch);
		btnSearch = (ImageButton) findViewById(R.id.top_set);
		// The search button exists only in the search layout, so without it only the back row is
		// wired.
		if (btnSearch != null) {
			btnSearch.setOnClickListener(this);
		} 
		// The header is looked up as main_relativelayout_header first, and title_layout is used
		// when the layout has no view with that id.
		if (shouldHiddenTitleBar()) {
			View shareRelativeLayout = this.findViewById(R.id.main_relativelayout_header);
			if (shareRelativeLayout != null) {
				shareRelativeLayout.setVisibility(View.GONE);
			} else {
				shareRelativeLayout = this.findViewById(R.id.title_layout);
				shareRelativeLayout.setVisibility(View.GONE);
			}
		}
	}

	public int getActivityLayout() {
		return R.layout.activity_tangren_web_view;
	}

	protected void initViewAndEventHandler() {
	}
	
	public ProgressDialog showProgressDialog() {
		ProgressDialog pd = ProgressDialog.show(TodayWebViewActivity.this, getString(R.string.app_name), getString(R.string.app_waiting));
		return pd;
	}
	
	public void hideProgressDialog(ProgressDialog pd) {
		if (pd != null) pd.dismiss();
	}
	
	private ValueCallback<Uri> mUploadMessage;
	static public final int FILECHOOSER_RESULTCODE = 100;
	private TangrenWebChromeClient webChromeClient;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled chooser or missing data still delivers null to the callback, so the page's
		// chooser call completes; the field is cleared afterwards so the same callback is not
		// answered twice.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			this.mUploadMessage = webChromeClient.getUploadMessage();
			if (mUploadMessage == null) return;
		    Uri result = intent == null || resultCode != RESULT_OK ? null
		            : intent.getData();
		    if (result != null) {
		    	Log.d("FileChoose", result.getPath());
		    }
		    this.mUploadMessage.onReceiveValue(result);
		    Log.d("FileChoose", this.mUploadMessage.toString());
		    this.mUploadMessage = null;
		}
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_COMMENT) {
			webView.reload();
		}
		if (requestCode == AppConfig.REQUEST_IMAGE_UPLOAD && resultCode == RESULT_OK) {
			String filePath = intent.getStringExtra("ImageResult");
			String imageRelativeId = intent.getStringExtra("RelativeIdResult");
			// Both values are escaped because they sit inside single-quoted JavaScript literals,
			// so a path a'b is sent as a\'b; a null value is concatenated as the text null.
			webView.loadUrl("javascript:updateImageWithRelativeId('" + escapeJs(filePath) + "','" + escapeJs(imageRelativeId) + "');");
		}
	}

	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	private EditText edSearch;
	private ImageButton btnSearch;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.top_set:
				doSearch();
				break;
		}
	}
	
	public void doSearch() {
		if (edSearch == null) return;
		String edtext = edSearch.getText().toString();
		String url = getNavigateUrl();
		if (url == null) return;
		if (url.indexOf("?") > 0) {
			url += "&q=" + Uri.encode(edtext);
		} else {
			url += "?q=" + Uri.encode(edtext);
		}
		TangrenWebViewClient.synCookies(this, url);
		webView.loadUrl(url);
	}
	
	// Only one delayed runnable is held, and each addDelayRunnable replaces the previous one.
	private Runnable postRunnable;
	@Override
	public Runnable getDelayRunnable() {
		return postRunnable;
	}

	@Override
	public void addDelayRunnable(Runnable ran) {
		this.postRunnable = ran;
	}
}
