/*
 * Lays radio buttons out in wrapping rows. onMeasure walks the visible children to find where each
 * row breaks and how wide and tall the group must be. onLayout repeats the same walk with the
 * measured sizes to place each child. Both passes must use the same break rule and spacing, or
 * children would land outside the measured area. The 8dp gap is converted to pixels once and used
 * both between buttons and between rows.
 */
package com.torvonor.campusshopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 自动换行的 RadioGroup：子按钮从左到右排列，一行放不下时换到下一行。
 */
public class FlowRadioGroup extends RadioGroup {

	/** 按钮之间的水平、垂直间距（dp） */
	private static final int SPACE_DP = 8;

	private int spaceWidth;
	private int spaceHeight;

	public FlowRadioGroup(Context context) {
		super(context);
		init(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounded to the nearest pixel; at density 3.0 the gap is 24px.
		spaceWidth = (int) (SPACE_DP * density + 0.5f);
		spaceHeight = spaceWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child stays on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Children are measured with zero used width and height, so each may take up to the
			// group's full inner width.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// 本行放不下则换行
			if (x > 0 && x + cw > maxWidth) {
				// A new row starts only when the row already holds a child and this one would pass
				// maxWidth, so an oversized child still gets a row of its own. With maxWidth 300,
				// an 8px gap and 120px children, the first two sit at x 0 and 128, and the third
				// (256 + 120 > 300) drops by the row height plus 8.
				y += rowHeight + spaceHeight;
				x = 0;
				rowHeight = 0;
			}
			// usedWidth is taken before x advances, so it never includes a trailing gap.
			usedWidth = Math.max(usedWidth, x + cw);
			// x ends one gap past the child, so the next child's test already includes the gap.
			x += cw + spaceWidth;
			rowHeight = Math.max(rowHeight, ch);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		// The last row's height is added here because y counts only completed rows.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		// resolveSize fits the wanted size to the parent's spec: EXACTLY takes the spec size, and
		// AT_MOST caps the wanted size at it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row limit now comes from the final bounds, which can differ from the limit used
		// while measuring.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + cw > maxWidth) {
				y += rowHeight + spaceHeight;
				x = 0;
				rowHeight = 0;
			}
			// Each child's left edge is offset by its leftMargin, while cw, used to advance x,
			// includes both margins.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			// Children keep their measured size and are not stretched to the row height, so
			// shorter buttons sit at the top of their row.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw + spaceWidth;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
