package org.apache.http.entity.mime;

/**
 * used for tracking the progress of a file upload
 */

public interface UploadProgress {
	/**
	 * notify that the upload is in progress
	 * @param bytes the amount of bytes uploaded
	 */
	public void updateProgress(long bytes);
	
}
