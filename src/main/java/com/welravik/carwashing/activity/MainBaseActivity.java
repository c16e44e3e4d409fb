package com.welravik.carwashing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welravik.carwashing.R;
import com.welravik.carwashing.util.BackgroundUtils;
import com.welravik.carwashing.util.SizeUtils;

/**
 * Base of the home screen: a side menu (SampleListFragment in a menu frame) that slides in from
 * the left over the subclass's content. The menu is attached to the activity in onPostCreate, after
 * the subclass has set its content view.
 */
public class MainBaseActivity extends FragmentActivity {

	private final int mTitleRes;
	private SlidingMenu mSlidingMenu;
	private FrameLayout mMenuFrame;

	public MainBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The home screen draws its own title bar, so the window's title is not shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		mMenuFrame = new FrameLayout(this);
		mMenuFrame.setId(R.id.menu_frame);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(mMenuFrame);
		// The part of the content that stays visible while the menu is open.
		mSlidingMenu.setBehindOffset(SizeUtils.dp2px(this, 60));

		// A restored activity gets its menu fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new SampleListFragment()).commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSlidingMenu.attachToActivity(this);
	}

	/**
	 * The home screen counts as a started screen for the foreground tracking, as BaseActivity's
	 * screens do.
	 */
	@Override
	protected void onStart() {
		BackgroundUtils.getInstance().dealAppRunState("", true);
		super.onStart();
	}

	@Override
	protected void onStop() {
		BackgroundUtils.getInstance().dealAppRunState();
		super.onStop();
	}

	/**
	 * Back with the menu open closes the menu; the activity's own back handling
	 * (onBackPressed) is not reached then.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The menu frame is not in the window until the menu is attached, yet the fragment manager
	 * looks its container up here, so the menu is searched as well.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mMenuFrame != null) {
			v = mMenuFrame.findViewById(id);
		}
		return v;
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}
}
