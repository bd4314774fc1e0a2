package com.torvonor.campusshopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvonor.campusshopping.bean.Update;
import com.torvonor.campusshopping.http.HttpUtils;
import com.torvonor.campusshopping.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用程序更新工具包：检查新版本，下载并安装新版本
 */
public class UpdateManager {

	private static final int CHECK_DONE = 1;
	private static final int CHECK_FAIL = 2;
	private static final int DOWN_UPDATE = 3;
	private static final int DOWN_OVER = 4;
	private static final int DOWN_FAIL = 5;

	private static UpdateManager updateManager;

	private Context mContext;
	private boolean showMsgIfLatest;
	private Update mUpdate;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private String apkFilePath;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_DONE:
				mUpdate = (Update) msg.obj;
				int curVersionCode = ((MyApplication) mContext
						.getApplicationContext()).getPackageInfo().versionCode;
				if (mUpdate.getVersionCode() > curVersionCode) {
					showNoticeDialog();
				} else if (showMsgIfLatest) {
					UIHelper.ToastMessage(mContext, "您当前已经是最新版本");
				}
				break;
			case CHECK_FAIL:
				if (showMsgIfLatest) {
					UIHelper.ToastMessage(mContext, "无法获取版本更新信息");
				}
				break;
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				mProgressText.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "新版本下载失败");
				break;
			}
		}
	};

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * @param context
	 * @param showMsgIfLatest 是否提示已是最新版本/检查失败（手动检查时为true）
	 */
	public void checkAppUpdate(Context context, final boolean showMsgIfLatest) {
		this.mContext = context;
		this.showMsgIfLatest = showMsgIfLatest;
		final MyApplication app = (MyApplication) context.getApplicationContext();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Update update = HttpUtils.checkVersion(app);
					if (update != null) {
						msg.what = CHECK_DONE;
						msg.obj = update;
					} else {
						msg.what = CHECK_FAIL;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = CHECK_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + mUpdate.getVersionName())
				.setMessage(mUpdate.getUpdateContent())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", null).show();
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本")
				.setView(v).setCancelable(false).create();
		downloadDialog.show();
		downloadApk();
	}

	/**
	 * 下载apk到AppConfig.SAVE_APP_UPDATE_PATH
	 */
	private void downloadApk() {
		final String apkUrl = mUpdate.getUrl();
		String apkName = mUpdate.getAPKName();
		apkFilePath = AppConfig.SAVE_APP_UPDATE_PATH + apkName;
		new Thread() {
			public void run() {
				try {
					File dir = new File(AppConfig.SAVE_APP_UPDATE_PATH);
					dir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl)
							.openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(apkFilePath));
					try {
						byte[] buf = new byte[4096];
						int count = 0;
						int lastProgress = -1;
						int n;
						while ((n = is.read(buf)) != -1) {
							fos.write(buf, 0, n);
							count += n;
							int progress = length > 0 ? (int) (count * 100L / length) : 0;
							if (progress != lastProgress) {
								lastProgress = progress;
								mHandler.sendMessage(mHandler.obtainMessage(DOWN_UPDATE, progress, 0));
							}
						}
					} finally {
						fos.close();
						is.close();
						conn.disconnect();
					}
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(apkFilePath)),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

}
