/*
 * Lets the user assemble a set of images, pre-filled from the "_images" extra, add new ones from
 * the camera or the gallery, and return their server URLs to the caller. The images list backs the
 * grid adapter and ends with an add-button entry whose id is "-1" unless the "UploadItemLimit"
 * extra has been reached. Each new picture is queued to a background UploadThread, which posts it
 * to the server and writes the returned URL into the same ImageInfo that the grid shows. When the
 * user confirms while any image still lacks a remote URL, a progress dialog is shown. The upload
 * thread's idle loop later dismisses it through the Handler and then checks again whether the
 * activity can finish with a result.
 */
package com.torvonor.campusshopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvonor.campusshopping.activity.BaseActivity;
import com.torvonor.campusshopping.adapter.ListImageAdapter;
import com.torvonor.campusshopping.bean.ImageInfo;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.track.ImageUtils;
import com.torvonor.campusshopping.track.Tools;
import com.torvonor.campusshopping.util.StringUtils;
import com.torvonor.campusshopping.util.UIHelper;
import com.torvonor.campusshopping.util.URLs;
import com.torvonor.campusshopping.widget.PopupTakePicture;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class UploadImageActivity extends BaseActivity implements
		View.OnClickListener {

	private PopupTakePicture ptp;
	private GridView gridView;
	private ListImageAdapter imagesAdapter;
	private ProgressDialog progressDialog;

	private View rootView;
	private ArrayList<ImageInfo> images;
	private UploadThread uploadThread;
	
	private boolean lastOneIsAddButton;
	
	/**
	 * Set by takePictures and read back in onActivityResult when the camera returns, because the
	 * camera intent writes to a file this activity named; a gallery pick sets imageName to null.
	 */
	private String imageName;
	private String imagePath;
	
	/**
	 * Created on the UI thread, so work the upload thread posts here runs on the UI thread.
	 */
	private Handler _handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_images);

		View myView = findViewById(R.id.back_layout);
		myView.setOnClickListener(this);

		myView = findViewById(R.id.top_set);
		myView.setVisibility(View.VISIBLE);
		myView.setOnClickListener(this);

		ptp = new PopupTakePicture(this);
		ptp.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.grid_view_images);

		// The adapter is given this same list, so later changes to images followed by
		// notifyDataSetChanged update the grid.
		images = getImageInfoList();
		
		rootView = findViewById(R.id.main_upload_root_view);
		imagesAdapter = new ListImageAdapter(this, images);
		gridView.setAdapter(imagesAdapter);

		// The upload thread starts with the activity and runs until onDestroy calls stop, waiting
		// whenever its queue is empty.
		uploadThread = new UploadThread((MyApplication) getApplication(), this);
		Thread thread = new Thread(uploadThread);
		thread.start();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				ImageInfo iInfo = (ImageInfo) adapterView.getItemAtPosition(pos);

				if (iInfo != null) {
					// The "-1" entry is the add button, so tapping it opens the camera/album popup
					// instead of the viewer.
					if ("-1".equals(iInfo.getImageId())) {
						ptp.showAtLocation(rootView);
					} else {
						// View Image
						Intent intent = new Intent(UploadImageActivity.this,
								ViewImageActivity.class);

						// The list sent to the viewer still contains the add-button entry;
						// ViewImageActivity drops "-1" entries itself.
						intent.putExtra("viewImage", images);
						intent.putExtra("hiddenDelete", "");
						intent.putExtra("viewImagePosition", pos);

						startActivityForResult(intent,
								AppConfig.REQUEST_VIEW_IMG);
					}

				}
			}

		});
	}
	
	/**
	 * Returned unchanged to the caller as "RelativeIdResult" so it can match the result to its
	 * request.
	 */
	protected String getRelativeId() {
		return this.getIntent().getStringExtra("RelativeId");
	}
	
	/**
	 * A value of 0, the default when the extra is absent, means no limit.
	 */
	protected int getMaxUploadLimit() {
		return this.getIntent().getIntExtra("UploadItemLimit", 0);
	}
	
	/**
	 * Parses "id:url" pairs separated by ';', e.g. "12:a.jpg;7:b.jpg" gives two entries with ids
	 * "12" and "7"; a part with no ':' or starting with ':' is skipped. The add button is appended
	 * last.
	 */
	protected ArrayList<ImageInfo> getImageInfoList() {
		String imgs = getIntent().getStringExtra("_images");
		ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
		
		if (imgs != null) {
			String[] ss = imgs.split(";");
			for (String s : ss) {
				int pos = s.indexOf(":");
				if (pos > 0 && pos < s.length()) {
					String imgId = s.substring(0, pos);
					String ImgUrl = s.substring(pos + 1);
					
					ImageInfo imgInfo = new ImageInfo();
					imgInfo.setImageId(imgId);
					imgInfo.setRemoteUrl(ImgUrl);
					
					images.add(imgInfo);
				}
			}
		}
		
		appendAddButton(images);
		
		return images;
	}
	
	/**
	 * Example: with a limit of 3, two images get an add button and three do not; with a limit of 0
	 * the button is always added.
	 */
	private void appendAddButton(List<ImageInfo> images) {
		int maxUploadLimit = getMaxUploadLimit();
		
		if (maxUploadLimit > 0 
				&& (!(maxUploadLimit > 0 && images.size() < maxUploadLimit))) {
			lastOneIsAddButton = false;
		} else {
			ImageInfo info = new ImageInfo();
			info.setImageId("-1");
			images.add(info);//加号
			
			lastOneIsAddButton = true;
		}
	}

	private void showProgressDialog() {
		progressDialog = ProgressDialog.show(
				UploadImageActivity.this,
				getString(R.string.app_name),
				getString(R.string.text_shown_uploading), true, false);
	}
	
	//(上传线程空闲时通过 Handler 调用）
	public void notifyProgressDialog() {
		// The upload thread posts this roughly once a second while idle, so the isShowing check
		// makes it act only after the user confirmed while uploads were pending.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			
			// If an upload failed, the result is still null here, so the dialog closes but the
			// activity stays open.
			checkAndFinish();
		}
	}

	@Override
	protected void onDestroy() {
		// 结束上传线程
		uploadThread.stop();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.top_set:
			
			// 上传成功图片
			String resultString = getResultImages();
			
			// A null result means at least one image has no remote URL yet, so the dialog waits
			// for the upload thread instead of finishing.
			if (StringUtils.isEmpty(resultString)) {
				showProgressDialog();  
			} else {
				Intent intent = new Intent();
				intent.putExtra("ImageResult", resultString);
				intent.putExtra("RelativeIdResult", getRelativeId());
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;

		case R.id.popup_camera:// 相机
			takePictures();
			ptp.dismiss();
			break;
		case R.id.popup_photo: // 相册
			ptp.dismiss();
			Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
			picture.addCategory(Intent.CATEGORY_OPENABLE);
			picture.setType("image/*");
			startActivityForResult(picture, AppConfig.REQUEST_ALBUM);
			break;
		}
	}
	
	public void checkAndFinish() {
		String resultString = getResultImages();
		
		if (!StringUtils.isEmpty(resultString)) {
			Intent intent = new Intent();
			intent.putExtra("ImageResult", resultString);
			intent.putExtra("RelativeIdResult", getRelativeId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Example: entries (id "12", url "a.jpg"), (id empty, url "c.jpg") and the add button give
	 * "12:a.jpg;0:c.jpg;". Any real image without a remote URL makes the whole result null.
	 */
	public String getResultImages() {
		// 上传成功图片
		StringBuilder sb = new StringBuilder();

		for (ImageInfo iInfo : images) {
			if ("-1".equals(iInfo.getImageId())) continue;

			if (StringUtils.isEmpty(iInfo.getRemoteUrl())) {
				return null;
			}

			if (StringUtils.isEmpty(iInfo.getImageId())) {
				sb.append("0:").append(iInfo.getRemoteUrl()).append(";");
			} else {
				sb.append(iInfo.getImageId()).append(":")
						.append(iInfo.getRemoteUrl()).append(";");
			}
		}
		System.out.println(sb.toString());
		
		return sb.toString();
	}
	
	/**
	 * 调用拍照功能
	 */
	private void takePictures() {

		// Millisecond timestamp names keep separate shots from overwriting one another.
		imageName = new Date().getTime() + ".jpg";
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.toString() + File.separator + "CAMPUS_SHOPING";

		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// EXTRA_OUTPUT points the camera at this file, and imagePath keeps its path so
		// onActivityResult can load the photo.
		File file = new File(path, File.separator + imageName);
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 480);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 80 * 1024);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("return-data", true);

		imagePath = file.getAbsolutePath();
		startActivityForResult(intent, AppConfig.REQUEST_CAMERA);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyApplication myApp = (MyApplication) this.getApplication();
		
		if (requestCode == AppConfig.REQUEST_CAMERA) {

			if (resultCode == RESULT_OK) {
				Bitmap bitmap = ImageUtils.loadBitmap(imagePath, true);

				if (bitmap != null) {
					// Tools.SavePictures is handed the images list and returns the ImageInfo that
					// is then queued for upload.
					ImageInfo imageInfo = Tools.SavePictures(this, myApp,
							bitmap, imageName, "2", images);
					
					this.appendAddButton(images);
						
					// upload
					uploadThread.addImage(imageInfo);
				}
				
				imagesAdapter.notifyDataSetChanged();

			}

		} else if (requestCode == AppConfig.REQUEST_ALBUM) {
			if (resultCode == RESULT_OK) {
				imageName = null;

				// Gallery results arrive as a content Uri, which is turned into a file path before
				// loading.
				Bitmap bitmap = ImageUtils.loadBitmap(
						ImageUtils.getAbsoluteImagePath(this, data.getData()), false);
				if (bitmap != null) {
					ImageInfo imageInfo = Tools.SavePictures(this, myApp,
							bitmap, imageName, "2", images);
					
					this.appendAddButton(images);
					
					// upload
					uploadThread.addImage(imageInfo);
				}
				
				imagesAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == AppConfig.REQUEST_VIEW_IMG) {
			if (resultCode == AppConfig.RESULT_VIEW_IMG) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ImageInfo> _img = (ArrayList<ImageInfo>) bundle
							.getSerializable("viewImage");

					if (_img != null) {
						// The viewer returns the remaining images without the add button, so the
						// list is replaced and the button re-appended.
						images.clear();
						images.addAll(_img);
						
						this.appendAddButton(images);
						
						imagesAdapter.notifyDataSetChanged();
					}
				}

			}
		}
	}
	
	/**
	 * Consumes a thread-safe queue of images. Each image with a local path is uploaded once and
	 * gets the server's URL; an empty queue makes it post notifyProgressDialog and sleep up to one
	 * second.
	 */
	private static final class UploadThread implements Runnable {
		
		private UploadImageActivity activity;
		private MyApplication app;
		private ConcurrentLinkedQueue<ImageInfo> _images = new ConcurrentLinkedQueue<ImageInfo>();
		private boolean _executing;
		
		public UploadThread(MyApplication app, UploadImageActivity activity) {
			this.app = app;
			this.activity = activity;
		}
		
		public void addImage(ImageInfo imageInfo) {
			_images.add(imageInfo);
			// Waking the thread's wait makes a newly added image upload at once instead of after
			// up to a second.
			synchronized (this) {
				this.notify();
			}
		}

		public void run() {
			_executing = true;
			
			while (true) {
				ImageInfo imageInfo = _images.poll();

				if (imageInfo != null) {
					if (!StringUtils.isEmpty(imageInfo.getLocalUrl())) {
						try {
							// 上传保存图片
							String resultStr = HttpUtils.uploadFile(app,
									imageInfo.getLocalUrl(),
									URLs.getWebHostUrl(app, "app/pub/saveImg"),
									imageInfo);

							// Any failure here, including a response with no "data" object, is
							// caught below and told to the user. The image then keeps no remote URL
							// and is not queued again.
							JSONObject resultJson = new JSONObject(resultStr);
							JSONObject dataJson = resultJson.optJSONObject("data");

							// imageUrl
							String imgUrl = dataJson.optString("url");

							// Clearing the local path and storing the remote URL is what lets
							// getResultImages include this image.
							imageInfo.setLocalUrl(null);
							imageInfo.setRemoteUrl(imgUrl);

						} catch (Exception e) {
							e.printStackTrace();
							// 上传失败时提示用户
							activity._handler.post(new Runnable() {

								public void run() {
									UIHelper.ToastMessage(activity, R.string.http_exception_error);
								}

							});
						}
					}

				} else {
					try {
						activity._handler.post(new Runnable() {

							public void run() {
								activity.notifyProgressDialog();
							}
							
						});
						
						// wait(1000) bounds the idle sleep, so the loop re-checks the queue and
						// the stop flag at least about once a second.
						synchronized (this) {
							this.wait(1000L);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Checked after every item or idle pass, so stop takes effect only after the
				// current upload finishes.
				if (!this._executing)
					break;
			}
		}
		
		/**
		 * notifyAll wakes a pending wait so the loop sees the cleared flag and exits without
		 * sleeping out the timeout.
		 */
		public void stop() {
			_executing = false;
			synchronized (this) {
				this.notifyAll();
			}
		}
	}
}
