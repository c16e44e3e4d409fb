/*
 * Confirmation screen after a payment, holding the orderId from its intent. The back button and
 * the comment button both broadcast CLOSE_ORDER_DETAIL and finish; the comment button first opens
 * CommentActivity with that orderId.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welravik.carwashing.R;
import com.welravik.carwashing.view.JXCButtonWithIcon;

/**
 * Description:  支付成功
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private JXCButtonWithIcon btn_comment;
	
	/**
	 * Stays null if the intent has no "orderId" extra, and is then passed on as null to
	 * CommentActivity.
	 */
	private String orderId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_pay_success);
		initView();
		checkIntent(getIntent());
		setTopTopic("支付成功");
	}
	
	private void checkIntent(Intent intent) {
		orderId = intent.getStringExtra("orderId");
	}

	private void initView(){
		btn_comment=(JXCButtonWithIcon)findViewById(R.id.btn_comment);
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnLeft:
			Intent intent = new Intent("CLOSE_ORDER_DETAIL");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.btn_comment:
			Intent commentIntent = new Intent(this,CommentActivity.class);
			// The broadcast is sent after startActivity, so the comment screen is already launched
			// when other screens close their order detail.
			commentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			commentIntent.putExtra("orderId", orderId);
			startActivity(commentIntent);
			sendBroadcast(new Intent("CLOSE_ORDER_DETAIL"));
			finish();
			break;
		default:
			break;
		}
	}


}
