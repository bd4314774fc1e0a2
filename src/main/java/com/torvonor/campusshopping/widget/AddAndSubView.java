/*
 * Quantity stepper built in code: a horizontal row with a minus button, the number and a plus
 * button, each a 40dp square. A click on either button changes num, updates the text and notifies
 * the listener. Minus at 1 does nothing and sends no callback. num has no setter, so it always
 * starts at 1 and changes only through clicks.
 */
package com.torvonor.campusshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：减号按钮、数量、加号按钮。数量从 1 开始，最小为 1，每次变化通知监听器。
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

	private int num = 1;
	private Button subButton;
	private Button addButton;
	private TextView numText;
	private OnNumChangeListener onNumChangeListener;

	public AddAndSubView(Context context) {
		super(context);
		init(context);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AddAndSubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 40dp to pixels, rounding to the nearest: 80px at density 2.0 and 60px at 1.5.
		int size = (int) (40 * density + 0.5f);

		subButton = new Button(context);
		subButton.setText("-");
		subButton.setOnClickListener(this);
		addView(subButton, new LayoutParams(size, size));

		numText = new TextView(context);
		numText.setGravity(Gravity.CENTER);
		numText.setText(String.valueOf(num));
		addView(numText, new LayoutParams(size, size));

		addButton = new Button(context);
		addButton.setText("+");
		addButton.setOnClickListener(this);
		addView(addButton, new LayoutParams(size, size));
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			// There is no upper limit; each click raises num by one.
			num++;
		} else if (v == subButton) {
			// 数量最少为 1
			if (num <= 1) {
				// Returning early skips both the text update and the listener, so listeners never
				// see a value below 1 or a repeated 1.
				return;
			}
			num--;
		}
		numText.setText(String.valueOf(num));
		if (onNumChangeListener != null) {
			// The listener receives this view, so one listener can tell several steppers apart.
			onNumChangeListener.onNumChange(this, num);
		}
	}

	public int getNum() {
		return num;
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}
}
