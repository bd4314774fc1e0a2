/*
 * Adapter with exactly one item, a text from a string resource that defaults to the no-more-goods
 * message; getView builds no row view.
 */
package com.torvonor.campusshopping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvonor.campusshopping.R;

public class NoDataAdapter extends BaseAdapter{
	private Context _ctx;
	private String text;

	public NoDataAdapter(Context ctx) {
		_ctx = ctx;
		text = ctx.getString(R.string.no_more_goods);
	}

	public NoDataAdapter(Context ctx, int resId){
		_ctx = ctx;
		text = ctx.getString(resId);
	}
	

	
	public int getCount() {
		return 1;
	}

	
	/**
	 * Every position returns the same text.
	 */
	public Object getItem(int position) {
		return text;
	}

	
	public long getItemId(int pos) {
		return pos;
	}

	
	public View getView(int pos, View convertView, ViewGroup parent) {
		return null;
	}

}
