/*
 * Part of the stand-in for the PullToRefresh library: the label block (main text + last-updated
 * line) shown at the top or bottom of a PullToRefreshBase while it is pulled or refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final TextView mLabel;
	private final TextView mSubLabel;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;
	/** Which label is shown: 0 pull, 1 release, 2 refreshing. */
	private int mShown;

	LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
			CharSequence refreshingLabel) {
		super(context);
		mPullLabel = pullLabel;
		mReleaseLabel = releaseLabel;
		mRefreshingLabel = refreshingLabel;

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		mLabel = new TextView(context);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mLabel.setTextColor(Color.DKGRAY);
		mLabel.setGravity(Gravity.CENTER);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mSubLabel = new TextView(context);
		mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubLabel.setTextColor(Color.GRAY);
		mSubLabel.setGravity(Gravity.CENTER);
		mSubLabel.setVisibility(View.GONE);
		addView(mSubLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mLabel.setText(mPullLabel);
	}

	void showPull() {
		mShown = 0;
		mLabel.setText(mPullLabel);
	}

	void showRelease() {
		mShown = 1;
		mLabel.setText(mReleaseLabel);
	}

	void showRefreshing() {
		mShown = 2;
		mLabel.setText(mRefreshingLabel);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		if (mShown == 0) {
			mLabel.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		if (mShown == 2) {
			mLabel.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		if (mShown == 1) {
			mLabel.setText(releaseLabel);
		}
	}
}
