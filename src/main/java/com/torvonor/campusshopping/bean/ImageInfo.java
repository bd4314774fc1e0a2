/*
 * Describes one image by four id and URL strings and reports upload progress onto an optional
 * Android ProgressBar. An uploader that takes an UploadProgress calls updateProgress with the
 * bytes written so far; the method compares that with the length of the file at the local URL and
 * posts the scaled value to the bar's UI thread. The bar must be attached with setProgressBar
 * before progress arrives, or updates are dropped.
 */
package com.torvonor.campusshopping.bean;

import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.Serializable;

import org.apache.http.entity.mime.UploadProgress;

public class ImageInfo implements UploadProgress,Serializable{
	private String thumbUrl;
	private String imageId;
	private String remoteUrl;
	private String localUrl;
	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String id) {
		this.imageId = id;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	
	
	/**
	 * Marked transient, so a serialized and restored ImageInfo has no bar and its updates return
	 * early.
	 */
	private transient ProgressBar progressView;
	
	public void setProgressBar(ProgressBar view) {
		
		this.progressView = view;
	}
	public long getTotalCount() {
		String fp = getLocalUrl();
		if (fp.startsWith("file:/")) {
			fp = fp.substring(6);
		}
		File file = new File(fp);
		return file.length();
	}

	@Override
	public void updateProgress(long bytesWritten) {
		final long written = bytesWritten;
		final long total = getTotalCount();	
		// Without a bar there is nothing to draw, so the update is dropped after the size has been
		// read.
		if (progressView == null) {
			return;
		}
		progressView.post(new Runnable() {
			public void run() {
				// Multiplies in long before dividing, so large files do not overflow: 512 of 2048
				// bytes on a bar with max 100 gives 51200 / 2048 = 25; a total of 0 fills the bar.
				progressView.setProgress(total > 0 ? (int) (written * progressView.getMax() / total) : progressView.getMax());
				// Only an exact match with the file length hides the bar; any other count keeps it
				// visible.
				if (written == total) {
					progressView.setVisibility(View.GONE);
				} else {
					progressView.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
}
