/*
 * Methods that web page script can call on the host activity. One opens the image upload screen
 * for a result, and the other closes the host activity through a Handler.
 */
package com.torvonor.campusshopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.torvonor.campusshopping.AppConfig;
import com.torvonor.campusshopping.UploadImageActivity;

/**
 * <pre>
 * JavaScript接口定义，转接到WEB 
 */
public class TangrenJavaScriptInterface {
	private Activity activity;
	private android.os.Handler handler;

	/**
	 * 初始化
	 * 
	 * @param act
	 *            当前视图
	 * @param h
	 *            用于在主线程关闭视图
	 */
	public TangrenJavaScriptInterface(Activity act, android.os.Handler h) {
		this.activity = act;
		this.handler = h;
	}

	/**
	 * 上传图片 设置图片文件RelativeID及最大数量
	 */
	public void openImageUploadManager(String relativeId,String images,int uploadItemLimit) {
		// The result comes back to the host activity's onActivityResult under
		// AppConfig.REQUEST_IMAGE_UPLOAD, with the relative id, upload limit and existing images
		// as extras.
		Intent intent = new Intent(activity, UploadImageActivity.class);
		intent.putExtra("RelativeId",relativeId);
		intent.putExtra("UploadItemLimit",uploadItemLimit);
		intent.putExtra("_images",images);
		activity.startActivityForResult(intent, AppConfig.REQUEST_IMAGE_UPLOAD);
	}

	//关闭视图
	public void close() {
		// Script bridge calls arrive off the main thread, so finish is posted to the Handler given
		// at construction.
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
