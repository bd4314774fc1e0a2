/*
 * Saves a bitmap to a path as JPEG, creating any missing parent folders, and reads one back with
 * BitmapFactory, returning null when the file does not exist.
 */
package com.torvonor.campusshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存/读取工具类
 */
public class ImageUtils {

	/**
	 * 把图片以JPEG格式保存到SD卡的指定路径（图片为空时不保存）
	 * @param ctx
	 * @param filePath 保存路径
	 * @param bitmap
	 * @param quality 压缩质量 0-100
	 * @throws IOException
	 */
	public static void saveImageToSD(Context ctx, String filePath,
			Bitmap bitmap, int quality) throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		// mkdirs builds the whole missing folder chain; if it cannot, the FileOutputStream below
		// throws FileNotFoundException to the caller.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		// An existing file is overwritten, not appended to; the stream is closed in finally even
		// if compress or flush throws.
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 读取本地图片，文件不存在时返回null
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmapByPath(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		// decodeFile itself returns null for a file that exists but is not a decodable image.
		return BitmapFactory.decodeFile(filePath);
	}

}
