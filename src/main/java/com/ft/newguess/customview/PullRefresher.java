/*
 * Adds a stretchable header and a clickable footer to a ListView and drives both from raw touch
 * events passed in by the owning list. A downward drag while the first row is visible grows the
 * header. Releasing beyond readyHeight enters the refreshing state and calls onRefresh; otherwise
 * the header collapses. Tapping the enabled footer enters the loading state and calls onLoadMore.
 * The owner must call stopRefresh or stopLoadMore when its work ends, since nothing else clears
 * those states.
 */
package com.ft.newguess.customview;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ft.newguess.R;

/**
 * XListView和EXListView共用的下拉刷新与底部加载：从列表顶部下拉超过表头后松开调用onRefresh，
 * 点击底部调用onLoadMore，表头显示上次刷新时间。
 */
class PullRefresher {
	/**
	 * Drag distance is divided by this before it grows the header, so the header moves slower than
	 * the finger: a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private final ListView list;
	private final View header, headerContent, arrow, headerProgress, footerContent, footerProgress;
	private final TextView headerHint, headerTime, footerHint;
	/**
	 * Header height in pixels beyond which a release triggers a refresh. It is 60 dp, for example
	 * 120 px at density 2.0.
	 */
	private final int readyHeight;
	private XListView.IXListViewListener listener;
	private boolean refreshEnable = true, loadEnable, refreshing, loading;
	/**
	 * Raw Y of the previous touch event; set back to -1 when a gesture ends.
	 */
	private float lastY = -1;
	/**
	 * Current header height in pixels, never negative; 0 means the header is collapsed.
	 */
	private int height;

	PullRefresher(ListView list) {
		this.list = list;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		arrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		readyHeight = (int) (60 * list.getResources().getDisplayMetrics().density);
		// Header and footer become non-selectable extra rows. This runs during the list's own
		// construction, before any adapter can be set.
		list.addHeaderView(header, null, false);
		list.addFooterView(footer, null, false);
		// Start collapsed with load-more off, so the footer stays hidden until
		// setPullLoadEnable(true).
		setHeight(0);
		setPullLoadEnable(false);
	}

	void setListener(XListView.IXListViewListener listener) {
		this.listener = listener;
	}

	void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * Collapses the header only while a refresh is under way, so a second call, or a call without
	 * a refresh, does nothing.
	 */
	void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeight(0);
		}
	}

	void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
		}
	}

	void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void startLoadMore() {
		if (loadEnable) {
			loading = true;
			footerHint.setVisibility(View.INVISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeight(int h) {
		// Negative requests clamp to 0, so dragging upward past the top just collapses the header.
		height = Math.max(h, 0);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		// While refreshing, the hint keeps its loading text. Otherwise it switches to the ready
		// text once the height passes readyHeight.
		if (!refreshing) {
			headerHint.setText(height > readyHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	/** @return true when the move pulled the header, so the list itself must not scroll */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are not affected by the list content shifting as the header
			// grows.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling applies only at the top of the list and not during a refresh. Once the
			// header is open (height > 0), upward moves shrink it as well.
			if (refreshEnable && !refreshing && list.getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// A 36 px downward move adds 20 px; a -18 px move removes 10 px.
				setHeight(height + (int) (deltaY / OFFSET_RADIO));
				return true;
			}
			return false;
		// Any other action, including up and cancel, ends the gesture.
		default:
			lastY = -1;
			if (!refreshing && height > 0) {
				// Released beyond readyHeight: enter refreshing, show the progress bar, settle the
				// header at exactly readyHeight and notify the listener. Otherwise the header
				// snaps shut.
				if (refreshEnable && height > readyHeight) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					arrow.setVisibility(View.INVISIBLE);
					headerProgress.setVisibility(View.VISIBLE);
					// Runs after refreshing is set, so setHeight leaves the loading hint in place.
					setHeight(readyHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeight(0);
				}
			}
			// Restores the arrow and hides the progress bar after any gesture that did not start a
			// refresh.
			if (!refreshing) {
				arrow.setVisibility(View.VISIBLE);
				headerProgress.setVisibility(View.INVISIBLE);
			}
			return false;
		}
	}
}
