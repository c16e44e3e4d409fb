/*
 * Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a
 * layout holding a menu ("behind") under the activity's content ("above"). The menu is at the left:
 * showing it moves the content right so the menu shows, leaving a strip of the content (the behind
 * offset) visible; a tap on that strip, or showContent(), puts the content back. With
 * TOUCHMODE_MARGIN a drag from the content's left edge opens the menu. Only the members the app
 * calls, and only the mode (LEFT) and touch mode (TOUCHMODE_MARGIN) it sets, are offered; written
 * from the app's callers (MainBaseActivity, MainActivity).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu is at the left; the content moves right to show it. */
	public static final int LEFT = 0;

	/** A drag that starts at the content's left edge opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** Width of the edge that starts a drag in TOUCHMODE_MARGIN, in dp. */
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;

	private int mBehindOffset;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private final int mMarginWidth;
	/** The touch may become a drag (it started where a drag is allowed). */
	private boolean mDragCandidate;
	private boolean mIsBeingDragged;
	private float mInitialX;
	private float mInitialY;
	private float mDragStartTranslation;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);

		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mAbove = new FrameLayout(context);
		addView(mAbove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The side the menu is on: only LEFT is offered. */
	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT");
		}
	}

	/** Where a drag may open the menu: only TOUCHMODE_MARGIN is offered. */
	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN) {
			throw new IllegalArgumentException("unknown touch mode " + touchMode);
		}
	}

	/** The view behind the content. */
	public void setMenu(View menu) {
		mBehind.removeAllViews();
		if (menu != null) {
			mBehind.addView(menu, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** How much of the content (in pixels) stays visible while the menu shows. */
	public void setBehindOffset(int offset) {
		mBehindOffset = Math.max(0, offset);
		updateBehindMargins();
		applyPosition();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		applyPosition();
	}

	public void showContent() {
		mMenuShowing = false;
		applyPosition();
	}

	/**
	 * Takes the activity's current content view, puts it above the menu inside this layout and
	 * makes this layout the activity's content.
	 */
	public void attachToActivity(Activity activity) {
		if (getParent() != null) {
			throw new IllegalStateException("SlidingMenu is already attached");
		}
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
		if (content != null) {
			contentParent.removeView(content);
			mAbove.addView(content, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The content covers the menu while dragged, so it gets the window's background.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		Drawable background = a.getDrawable(0);
		a.recycle();
		if (background != null) {
			mAbove.setBackground(background);
		}
		activity.setContentView(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mIsBeingDragged) {
			applyPosition();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event);
			// While the menu shows, a touch on the visible strip of the content belongs to the
			// menu, not to the content's views.
			return mMenuShowing && mDragCandidate;
		case MotionEvent.ACTION_MOVE:
			if (mDragCandidate && !mIsBeingDragged) {
				checkStartDrag(event);
			}
			return mIsBeingDragged;
		default:
			mDragCandidate = false;
			mIsBeingDragged = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Reaches here when intercepted (menu showing) or when no view took the touch.
			startTouch(event);
			return mDragCandidate;
		case MotionEvent.ACTION_MOVE:
			if (!mDragCandidate) {
				return false;
			}
			if (!mIsBeingDragged) {
				checkStartDrag(event);
			}
			if (mIsBeingDragged) {
				float open = openDistance();
				float t = mDragStartTranslation + (event.getX() - mInitialX);
				t = Math.max(0, Math.min(open, t));
				setContentTranslation(t);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				settle();
			} else if (mDragCandidate && mMenuShowing) {
				// A tap on the visible strip of the content closes the menu.
				showContent();
			}
			mDragCandidate = false;
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				settle();
			}
			mDragCandidate = false;
			mIsBeingDragged = false;
			return true;
		default:
			return mDragCandidate;
		}
	}

	/**
	 * A new touch: remembers where it started and whether it may become a drag (on the content's
	 * visible strip while the menu shows, else where a drag may open the menu).
	 */
	private void startTouch(MotionEvent event) {
		mInitialX = event.getX();
		mInitialY = event.getY();
		mIsBeingDragged = false;
		mDragCandidate = mMenuShowing ? isOnContent(mInitialX) : canOpenFrom(mInitialX);
	}

	/** A sideways move past the touch slop starts a drag (opening, or closing when open). */
	private void checkStartDrag(MotionEvent event) {
		float dx = event.getX() - mInitialX;
		float dy = event.getY() - mInitialY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return;
		}
		boolean towardsOpen = dx > 0;
		if (towardsOpen == mMenuShowing) {
			return;
		}
		mIsBeingDragged = true;
		mDragStartTranslation = mAbove.getTranslationX();
		mInitialX = event.getX();
		mBehind.setVisibility(View.VISIBLE);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** After a drag: open when more than half way open, else closed. */
	private void settle() {
		float shown = Math.abs(mAbove.getTranslationX());
		if (shown > openDistance() / 2f) {
			showMenu();
		} else {
			showContent();
		}
	}

	/** A closed menu may be dragged open from here (x on the content's left edge). */
	private boolean canOpenFrom(float x) {
		return x <= mMarginWidth;
	}

	/** True when x is on the (moved) content, not on the menu. */
	private boolean isOnContent(float x) {
		float t = mAbove.getTranslationX();
		return x >= t;
	}

	/** How far the content moves when the menu shows. */
	private int openDistance() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void applyPosition() {
		if (mMenuShowing) {
			setContentTranslation(openDistance());
		} else {
			setContentTranslation(0);
		}
	}

	private void setContentTranslation(float t) {
		if (mAbove.getTranslationX() != t) {
			mAbove.setTranslationX(t);
		}
		int visibility = (t != 0 || mMenuShowing) ? View.VISIBLE : View.INVISIBLE;
		if (mBehind.getVisibility() != visibility) {
			mBehind.setVisibility(visibility);
		}
	}

	/** The menu takes the width the content leaves free, at the left. */
	private void updateBehindMargins() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
	}
}
