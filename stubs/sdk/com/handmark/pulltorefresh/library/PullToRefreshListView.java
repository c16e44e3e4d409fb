/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView: a PullToRefreshBase wrapping a
 * real ListView. The ListView keeps one header row (the top pull label), added before the adapter,
 * so the positions the item click listener sees are adapter position + 1. Written from the app's
 * callers (layouts, setAdapter, setOnItemClickListener, position - 1).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's list attributes (divider, cacheColorHint, ...) apply to the inner list;
		// its id and visibility stay with this wrapper.
		ListView lv = new ListView(context, attrs);
		lv.setId(View.NO_ID);
		lv.setVisibility(View.VISIBLE);
		return lv;
	}

	@Override
	protected void addStartLoadingView(View container) {
		ListView lv = getRefreshableView();
		container.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Not selectable: a tap on the label row reaches no item click listener.
		lv.addHeaderView(container, null, false);
		lv.setHeaderDividersEnabled(false);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = lv.getChildAt(0);
		return first == null || first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (lv.getLastVisiblePosition() < lv.getCount() - 1) {
			return false;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
