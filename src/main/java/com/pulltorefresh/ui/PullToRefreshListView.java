package com.pulltorefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pulltorefresh.ui.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的 ListView。列表停止滚动且最后一项可见时回调 OnLastItemVisibleListener。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
		getRefreshableView().setOnScrollListener(this);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mOnLastItemVisibleListener != null && mLastItemVisible) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		return lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		if (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			return false;
		}
		View lastChild = lv.getChildAt(lv.getChildCount() - 1);
		return lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}
	}
}
