/*
 * A TextView subclass that adds nothing beyond the three standard constructors, so it measures and
 * draws exactly as a TextView does.
 */
package com.torvonor.campusshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 店铺营业状态文本。
 */
public class JZADScoreTextView extends TextView {

	public JZADScoreTextView(Context context) {
		super(context);
	}

	public JZADScoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JZADScoreTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
