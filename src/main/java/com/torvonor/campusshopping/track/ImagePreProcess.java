/*
 * A bitmap processor for the image loader library that turns each decoded bitmap into a centred,
 * cropped thumbnail of the size given at construction.
 */
package com.torvonor.campusshopping.track;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ImagePreProcess implements BitmapProcessor {
	private int width;
	private int height;

	public ImagePreProcess(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap process(Bitmap source) {
		return ThumbnailUtils.extractThumbnail(source, width, height);
	}

}
