/*
 * Puts a service agreement in front of the first launch. If the first-launch flag is already
 * cleared, onCreate opens MainActivity and closes. Otherwise it shows the agreement from app
 * assets with agree and refuse buttons. Agreeing clears the flag and then opens the main screen,
 * so later launches skip the agreement. Refusing closes the screen and leaves the flag set.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.welravik.carwashing.R;
import com.welravik.carwashing.data.ApplicationStatusManager;

public class UseLicense extends Activity implements View.OnClickListener {
	private Button btnAgree;
	private Button btnRefuse;
	private ViewGroup webViewContainer;

	private static void goHome(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens MainActivity directly, whatever the first-launch flag says.
	 */
	public static void start(Context context) {
		goHome(context);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		/**
		 * refuse click closes the agreement
		 */
		case R.id.btn_refuse:
			finish();
			break;

		/**
		 * agree click marks the first launch as done and enters the main page
		 */
		case R.id.btn_agree:
			ApplicationStatusManager.setAppIsFirstLaunch(false);
			goHome(this);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ApplicationStatusManager.getAppIsFirstLaunch()) {
			goHome(this);
			finish();
			// Returning stops onCreate before it inflates the agreement layout for a screen that
			// is already finishing.
			return;
		}
		setContentView(R.layout.activity_use_license);
		webViewContainer = (ViewGroup) findViewById(R.id.web_view_container);
		btnRefuse = (Button) findViewById(R.id.btn_refuse);
		btnAgree = (Button) findViewById(R.id.btn_agree);

		btnRefuse.setOnClickListener(this);
		btnAgree.setOnClickListener(this);

		// The WebView is built in code, added to the layout's container, and loads the agreement
		// page from the assets folder.
		WebView webView = new WebView(this);
		webView.loadUrl("file:///android_asset/service_protocol.HTML");
		webViewContainer.addView(webView);
	}

}
