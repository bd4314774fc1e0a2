/*
 * Chrome-side callbacks for the WebView in TodayWebViewActivity. The client opens a file picker
 * for HTML file inputs and keeps the page's callback so the activity can hand back the chosen
 * file. It turns script alerts and confirms into app dialogs, closes the activity when an alert
 * says "Back:", copies page titles into the activity title, and logs console output.
 */
package com.torvonor.campusshopping.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torvonor.campusshopping.util.UIHelper;

/**
 * <pre>
 * 与WebViewClient 结合使用
 */
public class TangrenWebChromeClient extends WebChromeClient {
	private TodayWebViewActivity activity;
	/**
	 * Set on each file chooser request; the activity reads it through getUploadMessage when the
	 * FILECHOOSER_RESULTCODE result returns.
	 */
	private ValueCallback<Uri> mUploadMessage; // 文件类型字段
	/**
	 * 初始化
	 */
	public TangrenWebChromeClient(TodayWebViewActivity twva){
		this.activity = twva;
		
	}
	public ValueCallback<Uri> getUploadMessage(){
		return this.mUploadMessage;
	}
	
	/* 支持HTML5的input标签 */
	 public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	     // The capture argument is ignored; only acceptType filters the picker.
	     mUploadMessage = uploadMsg;
	     Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // 调用android的图库
	     intent.addCategory(Intent.CATEGORY_OPENABLE);
	     intent.setType(acceptType);
	     activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"),
	             TodayWebViewActivity.FILECHOOSER_RESULTCODE);
	 }
 
	 public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	     this.openFileChooser(uploadMsg, acceptType, "");
	 }
 
	 public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	     // With no accept type given, the picker is limited to images.
	     this.openFileChooser(uploadMsg, "image/*");
	 }

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Alerts are confirmed at once so the page script is not blocked; the dialog shown
		// afterwards is for display only.
		result.confirm();
		//如果为Back:则关闭
		if("Back:".equals(message)){
			// A "Back:" alert stores a finish runnable in the activity, then posts it to the view
			// so the activity closes after this callback returns.
			activity.addDelayRunnable(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
			// 提示返回后执行
			view.post(activity.getDelayRunnable());
		}else
			UIHelper.alertDialog(activity, message);

		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// The page's confirm stays pending until the dialog answers. The positive button confirms
		// and any other answer cancels.
		UIHelper.confirmDialog(activity, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int id) {
				if (id == DialogInterface.BUTTON_POSITIVE) 
					result.confirm();
				else  
					result.cancel();
			}
		});
		return true;
	}

	/**
	 * 页面标题
	 */
	public void onReceivedTitle(WebView view, String title) {
		activity.setTitle(title);
	}


	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d("TangrenWeb", consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}
}
