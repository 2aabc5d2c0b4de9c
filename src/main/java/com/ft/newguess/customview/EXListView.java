/*
 * ExpandableListView with pull-to-refresh and tap-to-load-more, all handed to a PullRefresher
 * built in each constructor. Its public methods only forward to that helper, so the behaviour
 * matches XListView.
 */
package com.ft.newguess.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、点击底部加载更多的ExpandableListView
 */
public class EXListView extends ExpandableListView {

	private PullRefresher refresher;

	public EXListView(Context context) {
		super(context);
		refresher = new PullRefresher(this);
	}

	public EXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresher = new PullRefresher(this);
	}

	/**
	 * Adds no methods to XListView.IXListViewListener. Any such listener's onRefresh and
	 * onLoadMore are called the same way.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public void setXListViewListener(IXListViewListener listener) {
		refresher.setListener(listener);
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
		// The refresher sees every touch first. When it consumes a move to stretch the header the
		// list does not scroll; otherwise the normal handling runs.
		return refresher.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
