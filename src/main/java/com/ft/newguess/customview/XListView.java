/*
 * ListView with pull-to-refresh and tap-to-load-more, all delegated to a PullRefresher created in
 * each constructor. Callers set a listener and enable load-more if wanted. They then call
 * stopRefresh or stopLoadMore when their loading ends.
 */
package com.ft.newguess.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

	private PullRefresher refresher;

	public XListView(Context context) {
		super(context);
		refresher = new PullRefresher(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresher = new PullRefresher(this);
	}

	/**
	 * onRefresh fires when a pull is released past the threshold, and onLoadMore when the enabled
	 * footer is tapped. Both are called from touch and click handling on the UI thread.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setXListViewListener(IXListViewListener listener) {
		refresher.setListener(listener);
	}

	/**
	 * Turning this off hides the header content and blocks new pulls; an already open header still
	 * collapses on release.
	 */
	public void setPullRefreshEnable(boolean enable) {
		refresher.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		refresher.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		refresher.stopRefresh();
	}

	public void stopLoadMore() {
		refresher.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		refresher.setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return refresher.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
