/*
 * Shows the share text and wires two buttons: back closes the screen and the SMS button calls
 * sendSms. sendSms builds an SMS compose intent with the share text as its body and checks that
 * some app can handle it. If none can, it sends MSG_NOT_SEND_SMS to mHandler. Otherwise it starts
 * that app and records a share event.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravik.carwashing.R;

/**
 * Invites a friend by SMS with the app's share text. Where no app can send the SMS, the user is
 * told so through MSG_NOT_SEND_SMS.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_share);
		setTopTopic(getString(R.string.share_title));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);

		TextView content = (TextView) findViewById(R.id.tv_share_content);
		content.setText(R.string.share_content);
		Button btnSms = (Button) findViewById(R.id.btn_share_sms);
		btnSms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btn_share_sms:
			sendSms();
			break;
		default:
			break;
		}
	}

	private void sendSms() {
		// "smsto:" with no number opens the SMS app with the recipient left empty, for the user to
		// pick.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getString(R.string.share_content));
		// Starting an intent that no activity can handle would throw, so that case is caught here
		// first.
		if (intent.resolveActivity(getPackageManager()) == null) {
			mHandler.sendEmptyMessage(MSG_NOT_SEND_SMS);
			return;
		}
		startActivity(intent);
		// The event is recorded once the SMS app has been opened, whether or not the message is
		// sent.
		onEvent("SHARE_BY_SMS");
	}
}
