/*
 * A mutable holder of a target width and height, plus a flag that is either FLAG_DONT_FILL (0) or
 * FLAG_FULL_FILL (1).
 */
package com.torvonor.campusshopping.track;

public class ImageSize {

	public static final int FLAG_DONT_FILL = 0;
	public static final int FLAG_FULL_FILL = 1;

	public int width;
	public int height;
	public int flag;

	public ImageSize() {

	}

	public ImageSize(int width, int height, int flag) {
		this.width = width;
		this.height = height;
		this.flag = flag;
	}

}
