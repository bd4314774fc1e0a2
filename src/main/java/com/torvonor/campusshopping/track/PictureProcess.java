/*
 * Static bitmap helpers. They decode files and streams with subsampling, turning decode errors
 * into null, and they resize, scale to fit, centre-crop, tile and save as JPEG or PNG.
 * getLocalStoredThumbBitmap writes a capped thumbnail once into a .thumb folder beside the
 * original, then serves it through the application's ImageCache. The class also splits text into
 * lines for a fixed-width font, converts between dp and px, and reads streams to bytes.
 */
package com.torvonor.campusshopping.track;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class PictureProcess {

	/**
	 * Resize the bitmap. When scaled is true the bitmap is scaled with
	 * filtering to exactly the specified size; otherwise each dimension is
	 * only capped at the specified size, without filtering.
	 * 
	 * @param source
	 * @param fixWidth
	 * @param fixHeight
	 * @param scaled
	 *            true to scale to exactly the given size with filtering
	 * @return the resized bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap source, int fixWidth, int fixHeight, boolean scaled) {
		return (!scaled) ? resizeBitmap(source, fixWidth, fixHeight) : Bitmap.createScaledBitmap(source, fixWidth, fixHeight, true);
	}

	/**
	 * The thumbnail file is created only when absent, so a later change to the original keeps the
	 * old thumbnail. Returns null when the original can't be decoded or the thumbnail file can't
	 * be read.
	 */
	public static Bitmap getLocalStoredThumbBitmap(Context ctx, String filepath) {
		File p = new File(filepath);
		File tp = new File(p.getParentFile(), "/.thumb/");
		tp.mkdirs();
		File ftp = new File(tp, p.getName());
		if (!ftp.exists()) {
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeFile(filepath);
			} catch (Throwable t) {
				return null;
			}
			if (bmp == null) {
				return null;
			}
			// Caps each side at 241 on its own, without keeping the aspect ratio: 800x600 becomes
			// 241x241 and 200x600 becomes 200x241.
			Bitmap rbmp = resizeBitmap(bmp, 241, 241);
			try {
				// The format follows the thumbnail's name: a .png name is written as PNG, any
				// other as JPEG.
				saveBitmap(rbmp, ftp.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, ftp.getAbsolutePath());
				rbmp.recycle();
			} catch (Exception e) {

			}
			try {
				bmp.recycle();
			} catch (Exception e) {

			}

		}
		// The cache key is the thumbnail's absolute path, so repeated calls reuse the decoded
		// bitmap until it is reclaimed or flushed.
		Bitmap bmp = TodayUtils.getImageCache(ctx).get(ftp.getAbsolutePath());
		if (bmp != null) {
			return bmp;
		} else {
			bmp = BitmapFactory.decodeFile(ftp.getAbsolutePath());
			if (bmp != null) {
				TodayUtils.getImageCache(ctx).put(ftp.getAbsolutePath(), bmp);
				return bmp;
			} else
				return null;
		}
	}

	/**
	 * Takes the smaller of the rounded height and width ratios, so the sampled image still covers
	 * the requested size. Example: 4000x3000 into 1000x1000 gives a height ratio of 3 and a width
	 * ratio of 4, so the result is 3. An image that fits on both sides gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static Bitmap safeDecodeFile(String pathName, int preWidth, int preHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills options with the image's dimensions and allocates no
			// pixels. The second pass then decodes with the sample size computed from them.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = calculateInSampleSize(options, preWidth, preHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (Throwable t) {
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Decodes the whole stream at full size, because the options are not passed to the decoder.
	 * Any error gives null.
	 */
	public static Bitmap safeDecodeFile(InputStream inputs, int preWidth, int preHeight) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(inputs);
		} catch (Throwable t) {
			System.gc();
		}
		return bitmap;
	}

	public static Bitmap safeDecodeFile(String pathName) {
		Bitmap bitmap = null;
		try {
			// Uses 2048x2048 as the target size for choosing the sample size.
			bitmap = safeDecodeFile(pathName, 2048, 2048);
		} catch (Throwable t) {
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Caps each side on its own and scales without filtering. A side already within its limit
	 * keeps its size.
	 */
	public static Bitmap resizeBitmap(Bitmap source, int fixWidth, int fixHeight) {
		int newWidth = (source.getWidth() > fixWidth) ? fixWidth : source.getWidth();
		int newHeight = (source.getHeight() > fixHeight) ? fixHeight : source.getHeight();
		source = Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
		return source;
	}

	/**
	 * Scales so the longer side is twice width, then takes a centred square of side width. The
	 * intermediate is recycled only when it is not the bitmap returned. Example: 1000x500 with
	 * width 100 becomes 200x100, then a 100x100 crop starting at x=50.
	 */
	public static Bitmap resizeAndThumbBitmap(Bitmap source, int width) {
		Bitmap mbp = resizeBitmap(source, width * 2);
		Bitmap mp = thumbBitmap(mbp, width);
		if (mp != mbp) {
			mbp.recycle();
		}
		return mp;
	}

	/**
	 * Crops a centred square whose side is the shorter edge, capped at width. Offsets are clamped
	 * to 0 when the source is smaller than width.
	 */
	public static Bitmap thumbBitmap(Bitmap source, int width) {
		int w = source.getWidth();
		int h = source.getHeight();
		int ox = (w - width) / 2;
		int oy = (h - width) / 2;
		ox = (ox <= 0) ? 0 : ox;
		oy = (oy <= 0) ? 0 : oy;
		int m = Math.min(w, h);
		m = (m > width) ? width : m;
		source = Bitmap.createBitmap(source, ox, oy, m, m);
		return source;
	}

	/**
	 * Divides by the larger of the two ratios, so the longer side becomes fixWidth and the aspect
	 * ratio is kept, scaling up or down. Example: 300x150 with 600 gives m=0.5 and a size of
	 * 600x300.
	 */
	public static Bitmap resizeBitmap(Bitmap source, int fixWidth) {
		int width = source.getWidth();
		int height = source.getHeight();
		float dx = (float) width / (float) fixWidth;
		float dy = (float) height / (float) fixWidth;
		float m = (dx > dy) ? dx : dy;
		source = Bitmap.createScaledBitmap(source, (int) (width / m), (int) (height / m), false);
		return source;
	}

	/**
	 * Computes the same fitted size as resizeBitmap(Bitmap, int) but cuts a centred region of that
	 * size instead of scaling. Example: 1000x500 with 200 gives m=5 and a 200x100 region at
	 * (400,200).
	 */
	public static Bitmap cropBitmap(Bitmap source, int fixWidth) {
		int width = source.getWidth();
		int height = source.getHeight();
		float dx = (float) width / (float) fixWidth;
		float dy = (float) height / (float) fixWidth;
		float m = (dx > dy) ? dx : dy;
		int bwidth = (int) (width / m);
		int bheight = (int) (height / m);
		int bx = (width - bwidth) / 2;
		int by = (height - bheight) / 2;
		source = Bitmap.createBitmap(source, bx, by, bwidth, bheight);
		return source;
	}

	public static Bitmap getAssetsStoredBitmap(Context ctx, String urlpath) {
		Bitmap bmp = null;
		AssetManager am = ctx.getAssets();
		InputStream stream = null;
		ImageCache imageCache = TodayUtils.getImageCache(ctx);
		// Asset bitmaps are cached under their asset path. A failed open or decode is printed and
		// yields null.
		bmp = imageCache.get(urlpath);
		if (bmp == null) {
			try {
				stream = am.open(urlpath);
				bmp = BitmapFactory.decodeStream(stream);
				imageCache.put(urlpath, bmp);
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (Exception e) {
				}
			}
		}

		return bmp;
	}

	public static String saveBitmap(Bitmap bmp, String file) throws Exception {
		String rfile = null;
		// Picks the format from the extension without regard to case. A .gif name is saved as PNG
		// with its extension replaced, so a.GIF becomes a.png. Any other extension writes nothing
		// and returns null.
		if (file.toLowerCase().endsWith(".jpg")) {
			saveBitmap(bmp, Bitmap.CompressFormat.JPEG, file);
			rfile = file;
		} else if (file.toLowerCase().endsWith(".png")) {
			saveBitmap(bmp, Bitmap.CompressFormat.PNG, file);
			rfile = file;
		} else if (file.toLowerCase().endsWith(".gif")) {
			String newfile = file.substring(0, file.length() - 4) + ".png";
			saveBitmap(bmp, Bitmap.CompressFormat.PNG, newfile);
			rfile = newfile;
		}
		return rfile;
	}

	public static void saveBitmap(Bitmap bmp, Bitmap.CompressFormat format, String file) throws Exception {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(file));
			// Every format is written with quality 60.
			bmp.compress(format, 60, fos);
		} finally {
			try {
				fos.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Creates a w x h ARGB bitmap. With flag true the base is tiled from the top-left corner to
	 * fill it; otherwise it is drawn once at the origin and the rest stays transparent. A null
	 * base gives an empty transparent bitmap.
	 */
	public static Bitmap resizeImage(Bitmap base, int w, int h, boolean flag) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (base != null) {
			int iw = base.getWidth();
			int ih = base.getHeight();
			if (flag) {
				for (int x = 0; x < w; x += iw) {
					for (int y = 0; y < h; y += ih) {
						canvas.drawBitmap(base, x, y, null);
					}
				}
			} else {
				canvas.drawBitmap(base, 0, 0, null);
			}
		}
		return bitmap;
	}

	public final static int HARD_CACHE_CAPACITY = 40;
	public final static int DELAY_BEFORE_PURGE = 5 * 60 * 1000;

	/* 字符串截取函数 */
	public static String[] StringFormat(String viewText, int maxwidth, int fontwidth) {
		// A newline ends a line and is dropped. Otherwise each character adds fontwidth - 1 to the
		// width, and a line ends before the character that pushes the total past maxwidth.
		// Example: maxwidth 10 and fontwidth 4 give 3 per character, so "abcdefg" becomes "abc",
		// "def", "g". Empty text yields one empty line.
		String[] result = null; // 保存结果的字符串
		// 保存结果的临时字符串数组，用vector实现便于扩容
		Vector<String> tempR = new Vector<String>();
		int tempWidth = 0; // 每行的宽度
		int viewLength = viewText.length(); // 要处理的原字符串的长度
		int tempIndex = 0; // 上次截取的位置
		int what; // 已检测字符所占的宽度
		int k = 0; // 行数
		// 行宽已超过最大宽度或检测字符已超过字符串的长度
		do {
			boolean finded = false;
			what = tempWidth;
			int m;
			for (m = tempIndex; m < viewLength; m++) {
				// * 判断这个字符的宽度，并将此宽度加到what中去
				if (viewText.charAt(m) == '\n') { // 检测到换行符
					++m;
					finded = true;
					break;
				}
				what += fontwidth - 1;
				if (what > maxwidth) {
					break;
				}
			}
			k++; // 行数加1
			if (finded) {
				// After a newline, m already points past it, so m - 1 leaves the newline out of
				// the line.
				tempR.addElement(viewText.substring(tempIndex, m - 1)); // 存放分割后的字符串
			} else {
				tempR.addElement(viewText.substring(tempIndex, m)); // 存放分割后的字符串
			}
			tempIndex = m;
			tempWidth = 0; // 初始化行宽
		} while (tempIndex < viewLength);
		result = new String[k];
		tempR.copyInto(result); // 将数据转存到字符串数组
		return result;
	}

	public static float dp2pix(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest whole pixel and returns it as a float. Example: 10 dp at density
		// 1.5 gives 15.0.
		return (int) (dp * scale + 0.5f);
	}

	/*** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest dp: 100 px at density 3 gives 33.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 从InputStream中读取数据
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads in 800-byte chunks until end of stream. On success it also closes the caller's
		// stream.
		byte[] buffer = new byte[800];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 读取出来的图片根据它本身的格式来读取
	 * 
	 * @param bytes
	 * @return
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Null bytes return null, and null opts decodes with default options.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}
}
