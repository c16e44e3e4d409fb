/*
 * Runs a login in two steps against SHService, each request carrying a response handler built by
 * this activity. getCode checks the phone, starts a 60-second countdown on the code button and
 * then asks for an SMS code. Its handler stops the countdown again when the code was not sent, so
 * the user can retry. login checks phone and code, disables the login button and shows a waiting
 * dialog. Its handler undoes both, reads a token and a user from the reply body, and hands them to
 * onLoginSuccess. The countdown is a single Runnable on mHandler that shares secondsLeft with
 * startCountdown and stopCountdown, and onDestroy removes it.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.LoginCallback;
import com.welravik.carwashing.util.Utils;

import org.apache.http.Header;

/**
 * Login with the phone number and the SMS code the server sends to it. On success the token and
 * the user are kept, the screens that show the user are told, and the action that asked for the
 * login (LoginCallback) goes on.
 */
public class Login extends BaseActivity implements View.OnClickListener {

	/**
	 * How long the code button stays disabled after a code request.
	 */
	private static final int COUNTDOWN_SECONDS = 60;

	private EditText edtPhone;
	private EditText edtCode;
	private Button btnGetCode;
	private Button btnLogin;

	/**
	 * Seconds still to wait; 0 when no countdown runs.
	 */
	private int secondsLeft = 0;

	/**
	 * One tick per second: startCountdown shows 60, the ticks show 59 down to 1, and the tick that
	 * reaches 0 calls stopCountdown to restore the button.
	 */
	private final Runnable countdown = new Runnable() {

		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft > 0) {
				btnGetCode.setText(getString(R.string.login_code_countdown, secondsLeft));
				mHandler.postDelayed(this, 1000);
			} else {
				stopCountdown();
			}
		}
	};

	/**
	 * extras, when not null, are handed to the screen as they are.
	 */
	public static void start(Activity activity, Bundle extras) {
		Intent intent = new Intent(activity, Login.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_login);
		setTopTopic(getString(R.string.login_title));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);

		edtPhone = (EditText) findViewById(R.id.edt_login_phone);
		edtCode = (EditText) findViewById(R.id.edt_login_code);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnGetCode.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		// The last phone used is filled in, with the cursor placed after it.
		String phone = UserStatusManager.getLoginPhone();
		if (!TextUtils.isEmpty(phone)) {
			edtPhone.setText(phone);
			edtPhone.setSelection(phone.length());
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending tick so that it cannot reach the button after the activity is gone.
		mHandler.removeCallbacks(countdown);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btn_get_code:
			getCode();
			break;
		case R.id.btn_login:
			login();
			break;
		default:
			break;
		}
	}

	private String getPhone() {
		return edtPhone.getText().toString().trim();
	}

	private void getCode() {
		String phone = getPhone();
		// A bad number sends no request and starts no countdown.
		if (!Utils.checkIsPhone(phone)) {
			AppInfo.showToast(this, getString(R.string.login_phone_error));
			return;
		}
		// The button is locked before the request goes out, so a second tap cannot send another
		// request while the first is in flight.
		startCountdown();
		SHService.getSmsCode(phone, getCodeRespHandler());
	}

	private void login() {
		String phone = getPhone();
		String code = edtCode.getText().toString().trim();
		if (!Utils.checkIsPhone(phone)) {
			AppInfo.showToast(this, getString(R.string.login_phone_error));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			AppInfo.showToast(this, getString(R.string.login_code_empty));
			return;
		}
		// Both login handlers enable the button again, so taps while a login runs send no second
		// request.
		btnLogin.setEnabled(false);
		showWaiting(getString(R.string.login_waiting));
		SHService.login(phone, code, loginRespHandler());
	}

	private void startCountdown() {
		secondsLeft = COUNTDOWN_SECONDS;
		btnGetCode.setEnabled(false);
		btnGetCode.setText(getString(R.string.login_code_countdown, secondsLeft));
		// Keeps a single tick chain; two chains would count down by 2 each second.
		mHandler.removeCallbacks(countdown);
		mHandler.postDelayed(countdown, 1000);
	}

	private void stopCountdown() {
		mHandler.removeCallbacks(countdown);
		secondsLeft = 0;
		btnGetCode.setEnabled(true);
		btnGetCode.setText(R.string.login_get_code);
	}

	public SHResponseHandler getCodeRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String errorBody, SHResponseJson response) {
				// The code was not sent, so it may be asked for again at once.
				stopCountdown();
				// With no parsed reply, only a generic network message can be shown.
				if (response == null) {
					AppInfo.showToast(Login.this, getString(R.string.net_error));
				} else {
					AppInfo.showToast(Login.this, response.getMsg());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response.isSuccess()) {
					AppInfo.showToast(Login.this, getString(R.string.login_code_sent));
					edtCode.requestFocus();
				} else {
					// The server refused to send the code, so the wait is cancelled.
					stopCountdown();
					AppInfo.showToast(Login.this, response.getMsg());
				}
			}
		};
	}

	public SHResponseHandler loginRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String errorBody, SHResponseJson response) {
				hideWaiting();
				btnLogin.setEnabled(true);
				if (response == null) {
					AppInfo.showToast(Login.this, getString(R.string.net_error));
				} else {
					AppInfo.showToast(Login.this, response.getMsg());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				hideWaiting();
				btnLogin.setEnabled(true);
				// A reply with a failing status shows the server's own message and keeps the user
				// on this screen.
				if (!response.isSuccess()) {
					AppInfo.showToast(Login.this, response.getMsg());
					return;
				}
				String token;
				UserInfo user;
				// Any exception while reading the body is reported as a generic error instead of
				// crashing the callback.
				try {
					JSONObject body = JSON.parseObject(response.getBody());
					token = body.getString("token");
					user = body.getObject("user", UserInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
					AppInfo.showToast(Login.this, getString(R.string.error_other));
					return;
				}
				// A reply without a token counts as a failed login, even when it holds a user.
				if (TextUtils.isEmpty(token)) {
					AppInfo.showToast(Login.this, getString(R.string.error_other));
					return;
				}
				onLoginSuccess(token, user);
			}
		};
	}

	private void onLoginSuccess(String token, UserInfo user) {
		// The push client id belongs to the device: it is kept over the login, and the server is
		// told it now, since it was received while no one was logged in.
		String cid = UserStatusManager.getUserInfo().getCid();
		UserStatusManager.login(token, user);
		if (!TextUtils.isEmpty(cid)) {
			// The reply is not checked; the login goes on even if this update fails.
			SHService.updateClientId4Customer(cid, new SHResponseHandler());
		}

		// Three broadcasts tell the rest of the app about the login; the user-info broadcast
		// carries from=Login so that receivers can tell where it came from.
		sendBroadcast(new Intent("LOGIN_SUCCESS"));
		Intent userInfoIntent = new Intent("UPDATE_USERINFO_BROADCAST");
		userInfoIntent.putExtra("from", "Login");
		sendBroadcast(userInfoIntent);
		sendBroadcast(new Intent("UPDATE_MAIN_UI_BROADCAST"));

		// Lets the action that asked for the login go on.
		LoginCallback.execute();
		// The activity closes only after the waiting action has been run.
		finish();
	}
}
