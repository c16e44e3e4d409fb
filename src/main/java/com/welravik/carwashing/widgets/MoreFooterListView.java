/*
 * A ListView that adds a tappable footer for loading pages of data. Tapping the footer while its
 * spinner is hidden switches it to a loading state and asks the LoadCallback for the current
 * pageNo. The owner then reports back through loadSuccess or loadFailure. Both post their work to
 * a Handler created with the view, so the footer updates, the page counter advances, and the
 * footer is removed when a page comes back short. The adapter set on the list must end up wrapped
 * as a HeaderViewListAdapter around a BaseAdapter for refreshes to reach it.
 */
package com.welravik.carwashing.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welravik.carwashing.R;

import java.util.List;

public class MoreFooterListView extends ListView {
	public static final int PAGE_SIZE = 10;

	/**
	 * Next page to request: 0 until clearListView sets it to 1, then advanced only after a
	 * successful non-empty load.
	 */
	private int pageNo;
	private LoadCallback mLoadCallback;
	private View footerView;
	private TextView moreText;
	private ProgressBar proBar;
	private final Context mContext;

	private final OnClickListener loadMoreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The spinner check blocks a second request while one is already running.
			if ((mLoadCallback != null) && (!proBar.isShown())) {
				showFooterLoading();
				mLoadCallback.loadRequest(pageNo);
			}
		}
	};
	private final Handler mHanlder = new Handler();
	/**
	 * Whether the footer is meant to be attached; loadFailure restores the "more" text only while
	 * this is true.
	 */
	private boolean showing = false;

	public MoreFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		addFooterView();
	}

	public MoreFooterListView(Context context, LoadCallback loadCallback) {
		super(context);
		mContext = context;
		mLoadCallback = loadCallback;
		initialize();
		addFooterView();
	}

	/**
	 * Inflates a fresh footer before re-adding it, and does nothing while a footer is attached.
	 */
	private void addFooterView() {
		showing = true;
		if (getFooterViewsCount() == 0) {
			initialize();
			// Added as not selectable, so taps reach loadMoreClickListener rather than the list's
			// item handling.
			addFooterView(footerView, null, false);
		}
	}

	private void initialize() {
		footerView = LayoutInflater.from(mContext).inflate(R.layout.refresh_list_footer, null);
		footerView.setOnClickListener(loadMoreClickListener);
		proBar = (ProgressBar) footerView.findViewById(R.id.refresh_list_footer_progressbar);
		moreText = (TextView) footerView.findViewById(R.id.refresh_list_footer_text);
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the footer and restarts paging at page 1; showFooterMore or resetFooterView(true)
	 * brings the footer back.
	 */
	public void clearListView(List<?> adapterList) {
		pageNo = 1;
		resetFooterView(false);
		if (adapterList != null) {
			adapterList.clear();
			notifyDataSetChanged();
		}
	}

	public void loadFailure(final String message) {
		mHanlder.post(new Runnable() {

			@Override
			public void run() {
				if (showing) {
					showFooterMore();
				}
				mLoadCallback.loadFailure(message);
				removeFooterView();
			}
		});
	}

	/**
	 * For example, with PAGE_SIZE 10: a count of 10 reports the page and keeps "more"; a count of
	 * 4 reports it and removes the footer; a count of 0 removes the footer without reporting or
	 * advancing pageNo.
	 */
	public void loadSuccess(final int count) {
		mHanlder.post(new Runnable() {

			@Override
			public void run() {
				showFooterMore();
				notifyDataSetChanged();
				if (count < 1) {
					removeFooterView();
				} else {
					mLoadCallback.loadSuccess(pageNo);
					pageNo++;
					if (count < PAGE_SIZE) {
						removeFooterView();
					} else {
						showFooterMore();
					}
				}
			}
		});
	}

	/**
	 * Any other adapter shape, or no adapter, throws here; the exception is printed and the
	 * refresh is skipped.
	 */
	public void notifyDataSetChanged() {
		try {
			((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeFooterView() {
		showing = false;
		if (getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
	}

	/**
	 * Removing before adding forces the footer to be re-inflated in its "more" state.
	 */
	public void resetFooterView(boolean show) {
		showing = show;
		removeFooterView();
		if (show) {
			addFooterView();
			showFooterMore();
		}
	}

	public void setLoadCallback(LoadCallback loadCallback) {
		mLoadCallback = loadCallback;
	}

	public void showFooterLoading() {
		addFooterView();
		footerView.setVisibility(View.VISIBLE);
		moreText.setText(R.string.app_list_footer_loading);
		proBar.setVisibility(View.VISIBLE);
	}

	public void showFooterMore() {
		addFooterView();
		footerView.setVisibility(View.VISIBLE);
		moreText.setText(R.string.app_list_footer_more);
		proBar.setVisibility(View.GONE);
	}

	public interface LoadCallback {

		public void loadFailure(String message);

		public void loadRequest(int pageNo);

		public void loadSuccess(int pageNo);

	}

}
