/*
 * Sets a ListView's height to the sum of its rows' measured heights plus its dividers, so a list
 * nested in a ScrollView shows every row.
 */
package com.torvonor.campusshopping.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView中嵌套ListView时，按条目计算ListView的高度
 */
public class ListHelper {

	public static void setHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh, with no recycled view, and measured with an unspecified
			// spec (0), so it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie between rows, so n rows add n-1 divider heights; three 50px rows with a 2px
		// divider give 150 + 4 = 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
