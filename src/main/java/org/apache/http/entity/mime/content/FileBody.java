/*
 * Streams a file as a binary multipart body in 4096-byte chunks and reports the running byte total
 * to an optional UploadProgress after each chunk. Content length and file name are read from the
 * File each time they are asked for.
 */
package org.apache.http.entity.mime.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.UploadProgress;

/**
 * httpmime的FileBody加上上传进度回调: writeTo每写出一块就以累计字节数调用UploadProgress。
 * 与httpmime同名, 源码中的这个类优先于jar中的类。
 */
public class FileBody extends AbstractContentBody {

	private final File file;
	private UploadProgress uploadProgress;

	public FileBody(File file) {
		super(ContentType.DEFAULT_BINARY);
		this.file = file;
	}

	public void setUploadProgress(UploadProgress up) {
		this.uploadProgress = up;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// Each writeTo opens a new stream, so the body can be written more than once; the stream
		// is closed in finally even when writing fails.
		InputStream in = new FileInputStream(file);
		try {
			byte[] tmp = new byte[4096];
			long written = 0;
			int l;
			while ((l = in.read(tmp)) != -1) {
				out.write(tmp, 0, l);
				written += l;
				if (uploadProgress != null) {
					// The count is cumulative, not per chunk: a 10000-byte file whose reads fill
					// the buffer reports 4096, 8192 and then 10000.
					uploadProgress.updateProgress(written);
				}
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public long getContentLength() {
		// Read when asked, so the value reflects the file's size at that moment.
		return file.length();
	}

	@Override
	public String getFilename() {
		return file.getName();
	}
}
