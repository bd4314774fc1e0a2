/*
 * Reads picked or camera images. loadBitmap decodes a file through PictureProcess.safeDecodeFile
 * and, when asked, turns it upright from its EXIF orientation tag. getAbsoluteImagePath turns a
 * gallery Uri into a file path by querying the MediaStore data column. Both return null when the
 * image or the path cannot be found.
 */
package com.torvonor.campusshopping.track;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 选取/拍摄图片的读取工具
 */
public class ImageUtils {

	/**
	 * 读取本地图片(边长限制在2048左右)。
	 * @param path 图片文件路径
	 * @param rotate true时按照片的EXIF方向信息旋转(相机拍摄的照片)
	 * @return 读取失败返回null
	 */
	public static Bitmap loadBitmap(String path, boolean rotate) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = PictureProcess.safeDecodeFile(path);
		if (bitmap == null || !rotate) {
			return bitmap;
		}
		// An unreadable EXIF block or a tag other than the three rotations, flips included, leaves
		// degree at 0, and the decoded bitmap is returned unchanged.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The whole bitmap is rotated with filtering; for 90 or 270 degrees width and height swap,
		// so 3000x2000 becomes 2000x3000.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can hand back the same object when nothing changes, so the source is
		// recycled only when a new bitmap was made; recycling the returned one would leave the
		// caller an unusable bitmap.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 取得相册返回的Uri对应的文件绝对路径
	 * @param context
	 * @param uri content://或file://的Uri
	 * @return 查不到时返回null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			// moveToFirst is false for an empty result, which leaves path null; only the first row
			// is read.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when the query or the column lookup
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
