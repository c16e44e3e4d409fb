/*
 * Shows the title, creation time and content of a single message, taken from the MessageInfo that
 * MessageActivity passes in the intent under "item"; the back button closes the screen.
 */
package com.welravik.carwashing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.MessageInfo;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private MessageInfo item = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_message_detail);
		// This has to run before initView, which reads item's fields to fill the three text views.
		item = (MessageInfo) getIntent().getSerializableExtra("item");
		initView();
	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.message_center));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		TextView descripe = (TextView) findViewById(R.id.descripe);
		TextView time = (TextView) findViewById(R.id.time);
		TextView content = (TextView) findViewById(R.id.content);
		descripe.setText(item.getTitle());
		time.setText(item.getCreateTime());
		content.setText(item.getContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

}
