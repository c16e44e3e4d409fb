/*
 * Base screen for the app's activities. onCreate inflates a shared layout with a navigation bar
 * (left and right buttons, a title and a top line) and a main area, and subclasses fill the main
 * area through setView after calling super.onCreate. A Handler turns message codes into
 * waiting-dialog and toast actions and passes codes it does not know to the handlerEDMessage hook.
 * Each instance is registered with the application object in onCreate and removed again in
 * onDestroy, and onStart and onStop report run state through BackgroundUtils. The protected
 * helpers use views looked up in onCreate, so they need onCreate to have run first.
 */
package com.welravik.carwashing.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.JXCApp;
import com.welravik.carwashing.R;
import com.welravik.carwashing.data.Preferences;
import com.welravik.carwashing.util.BackgroundUtils;
import com.welravik.carwashing.util.ProgressDialogUtil;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {

	protected Button btnLeft;
	protected Button btnRight;
	protected RelativeLayout rootView;
	private View mNaviBar;
	private TextView textTitle;

	private RelativeLayout mMainView;
	private View viewTopLine;

	protected Preferences mPreferences;

	protected JXCApp mApp;

	private final int MAX_WIDTH = 0;
	private LinearLayout layout_left;

	protected ProgressDialogUtil waitingDialog;

	/**
	 * Message codes for mHandler. Codes with no case there, such as MSG_NO_NETWORK,
	 * MSG_GPS_FAILED, MSG_GPS_OFF, MSG_NO_DRIVERS and MSG_NO_NEW_APP, fall to handlerEDMessage.
	 */
	protected final int MSG_SHOW_WAITING = 100;
	protected final int MSG_DISMISS_WAITING = 101;
	protected final int MSG_NO_NETWORK = 102;
	protected final int MSG_NETWORK_ERROR = 103;
	protected final int MSG_GPS_FAILED = 104;
	protected final int MSG_GPS_OFF = 105;        //	GPS没有开启
	protected final int MSG_NO_DRIVERS = 106;  //		附近无可用司机
	protected final int MSG_SERVICE_NOT_OPEN = 107;  //		此城市无人洗车服务
	protected final int MSG_NOT_CALL = 108;      // there is no call way to call the server
	protected final int MSG_NOT_SEND_SMS = 109;  // there is no sms application to send the sms
	protected final int MSG_NO_NEW_APP = 112;

	protected final int DIALOG_NEW_APP_FOUND = 101;

	/**
	 * Bundle keys for a MSG_SHOW_WAITING message; the handler here reads only
	 * PARAMS_WAITING_MESSAGE.
	 */
	protected final String PARAMS_WAITING_MESSAGE = "message";
	protected final String PARAMS_WAITING_TYPE = "type";
	protected String[] TYPE = { "当前订单", "历史订单", "价格表", "优惠卷", "关于" };

	/**
	 * Hook for codes mHandler does not handle itself. It is empty here, so those codes are dropped
	 * unless a subclass overrides it.
	 */
	protected void handlerEDMessage(Message msg) {
	}

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_WAITING:
				// Message.getData() returns an empty Bundle when none was attached, so a message
				// sent with sendEmptyMessage gets the default waiting text instead of failing.
				String strMessage = msg.getData().getString(PARAMS_WAITING_MESSAGE);
				if (strMessage == null)
					strMessage = getString(R.string.default_waiting);

				showWaiting(strMessage);
				break;
			// -1 is treated as a network failure: the waiting dialog is closed before the
			// check-network toast is shown.
			case -1:
				hideWaiting();
				AppInfo.showToast(getApplicationContext(), getString(R.string.check_network));
				break;
			case MSG_DISMISS_WAITING:
				hideWaiting();
				break;
			// These two codes are consumed here with no action, so they never reach
			// handlerEDMessage, even if a subclass handles them there.
			case MSG_NETWORK_ERROR:
			case MSG_SERVICE_NOT_OPEN:
				break;
			case MSG_NOT_CALL: {
				AppInfo.showToast(BaseActivity.this, R.string.error_can_not_call);

				// The device name is attached to the event. onEvent is empty here, so the event is
				// only reported if a subclass overrides it.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("device", AppInfo.getDeviceName());
				onEvent("CAN_NOT_CALL", map);
				break;
			}

			case MSG_NOT_SEND_SMS: {
				AppInfo.showToast(BaseActivity.this, R.string.error_can_not_send_sms);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("device", AppInfo.getDeviceName());
				onEvent("CAN_NOT_SEND_SMS", map);
				break;
			}
			default:
				handlerEDMessage(msg);
				break;
			}
		}

	};

	protected int getColor2(int colorId) {
		return getResources().getColor(colorId);
	}

	protected void hideTopBar() {
		mNaviBar.setVisibility(View.GONE);
	}

	protected void hideWaiting() {
		if (waitingDialog != null)
			waitingDialog.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android rejects
		// them; here the request also comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		waitingDialog = new ProgressDialogUtil(this);
		mApp = (JXCApp) getApplication();
		// With a null parent, this base layout becomes the whole content view, and every view
		// looked up below lives inside it.
		rootView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_base_ui, null);
		setContentView(rootView);
		mPreferences = new Preferences(this);

		mNaviBar = findViewById(R.id.navi_bar);
		mMainView = (RelativeLayout) findViewById(R.id.main_view);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		textTitle = (TextView) findViewById(R.id.title);
		viewTopLine = findViewById(R.id.view_top_line);

		// The activity is registered with the application here and removed again in onDestroy.
		mApp.addActivity(this);
	}

	/**
	 * Posts MSG_NOT_CALL through mHandler, so the toast and the event are handled on the handler's
	 * thread rather than the caller's.
	 */
	public void onDailFailed() {
		mHandler.sendEmptyMessage(MSG_NOT_CALL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.removeActivity(this);
	}

	public void onEvent(String eventName) {
	}

	public void onEvent(String eventName, HashMap<String, String> map) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		BackgroundUtils.getInstance().dealAppRunState("", true);
		super.onStart();
	}

	protected void onStop() {
		BackgroundUtils.getInstance().dealAppRunState();
		super.onStop();
	}

	/**
	 * A button is only shown and labelled when its text is non-empty. A null or empty text leaves
	 * that button as it was and never hides it.
	 */
	protected void setBtnText(String leftText, String rightText) {
		if (!TextUtils.isEmpty(leftText)) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText(leftText);
		}
		if (!TextUtils.isEmpty(rightText)) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(rightText);
		}
	}

	/**
	 * Unlike setRightBtnBak, this also makes the left button visible.
	 */
	protected void setLeftBtnBak(int id) {
		btnLeft.setBackgroundResource(id);
		btnLeft.setVisibility(View.VISIBLE);
	}

	protected void setRightBtnBak(int id) {
		btnRight.setBackgroundResource(id);
	}

	/**
	 * This only ever shows the line; passing false leaves its visibility unchanged.
	 */
	protected void setTopLineVisible(boolean isVisible) {
		if (isVisible)
			viewTopLine.setVisibility(View.VISIBLE);
	}

	/**
	 * The title is made visible even for a null or empty topic, in which case its existing text
	 * stays.
	 */
	protected void setTopTopic(String topic) {
		if (!TextUtils.isEmpty(topic)) {
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(topic);
		}
		textTitle.setVisibility(View.VISIBLE);
	}

	protected void setView(int id) {
		setView(LayoutInflater.from(this).inflate(id, null));
	}

	/**
	 * Adds the view to the main area, filling it. Each call adds one more child, so two calls
	 * stack two views in the same RelativeLayout.
	 */
	protected void setView(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mMainView.addView(view, params);
	}

	protected void showFragment(Fragment fragment) {
		onPause();
	}

	protected void showTopBar() {
		mNaviBar.setVisibility(View.VISIBLE);
	}

	/**
	 * waitingDialog is created in onCreate, so these show methods do nothing before that.
	 */
	public void showWaiting() {
		if (waitingDialog != null)
			waitingDialog.show();
	}

	public void showWaiting(String message) {
		if (waitingDialog != null)
			waitingDialog.show(message);
	}

	public void showWaitingNotCancelable(String message) {
		if (waitingDialog != null)
			waitingDialog.show(message, false);
	}

	public void showWaitingReturnLastActivity(String message) {
		if (waitingDialog != null)
			waitingDialog.showReturn(message);
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			// The step count is MAX_WIDTH divided by the absolute step size, rounded up when the
			// division leaves a remainder.
			if (BaseActivity.this.MAX_WIDTH % Math.abs(params[0]) == 0) // 整除
				times = BaseActivity.this.MAX_WIDTH / Math.abs(params[0]);
			else
				times = BaseActivity.this.MAX_WIDTH / Math.abs(params[0]) + 1;
			for (int i = 0; i < times; i++) {
				publishProgress(params[0]);
				try {
					// The step size also serves as the delay in milliseconds between progress
					// updates.
					Thread.sleep(Math.abs(params[0]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		// 这里的Integer参数对应AsyncTask中的第二个参数
		@Override
		protected void onProgressUpdate(Integer... values) {
			RelativeLayout.LayoutParams mlayoutParams = (RelativeLayout.LayoutParams) BaseActivity.this.layout_left
					.getLayoutParams();
			// Math.min caps leftMargin at 0. For example, a margin of -10 moved by 20 becomes 0,
			// not 10.
			mlayoutParams.leftMargin = Math.min(mlayoutParams.leftMargin
					+ values[0], 0);
			BaseActivity.this.layout_left.setLayoutParams(mlayoutParams);
		}
	}
}
