/*
 * Lets the user rate a service and write a comment for the order whose id arrives in the "orderId"
 * intent extra, then sends both through SHService.giveComment. The screen closes when the server
 * reports success. It also closes on a failure that carries a response, after showing that
 * response's body. A failure with no response, or an unsuccessful reply, only shows a toast and
 * leaves the screen open.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.view.JXCButtonWithIcon;

import org.apache.http.Header;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private JXCButtonWithIcon btnSubmit;
	private EditText message;
	private RatingBar rating;

	/**
	 * Stays null if the starting intent has no "orderId" extra, and is sent as it is.
	 */
	private String orderId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_comment);

		initView();
		checkIntent(getIntent());

		setTopTopic("服务评价");

	}

	private void checkIntent(Intent intent) {
		orderId = intent.getStringExtra("orderId");
	}

	private void initView() {
		btnSubmit = (JXCButtonWithIcon) findViewById(R.id.recharge_go);
		message = (EditText) findViewById(R.id.edit_message_input);
		rating = (RatingBar) findViewById(R.id.rating);
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar r, float rt, boolean fromUser) {
				rating.setRating(rt);
			}
		});
		setLeftBtnBak(R.drawable.btn_back_bg);
		
		btnLeft.setOnClickListener(this);
		this.btnSubmit.setOnClickListener(this);
	}

	/**
	 * Starts this activity for a result with requestCode. Title, hint and default go in as extras,
	 * and a backUpPhone extra is added only when backUpPhone is true.
	 */
	public static void startEditPhone(Activity activity, String title ,String hint,String strDefault, boolean backUpPhone, int requestCode){
		Intent mIntent = new Intent(activity, CommentActivity.class);
		mIntent.putExtra("title", title);
		mIntent.putExtra("hint", hint);
		mIntent.putExtra("default", strDefault);
		if(backUpPhone)
			mIntent.putExtra("backUpPhone", "backUpPhone");
		activity.startActivityForResult(mIntent, requestCode);
	}
	
	@Override  
	public void onBackPressed() {  
	    // RESULT_CANCELED is set explicitly before the default back handling finishes the
	    // activity.
	    setResult(RESULT_CANCELED);  
	    super.onBackPressed();  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
				case R.id.recharge_go:
					// The rating float becomes text through string concatenation, e.g. 4.5 gives
					// "4.5" and 3 stars give "3.0".
					SHService.giveComment(orderId, rating.getRating()+"", message.getText().toString(),commentRespHandler());
					
				break;
				case R.id.btnLeft:
					finish();
					break;
		}
	}
			
	public SHResponseHandler commentRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String content, SHResponseJson response) {
				if (response == null) {
					AppInfo.showToast(CommentActivity.this,getString(R.string.net_error));
				} else {
					// A failure that still carries a response shows its body, not getMsg, and then
					// closes the screen.
					AppInfo.showToast(CommentActivity.this,response.getBody());
					CommentActivity.this.finish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content, SHResponseJson response) {
				System.out.println(content);
				super.onSuccess(statusCode, headers, content, response);

				// Only a successful reply closes the screen. Otherwise the message is shown and
				// the user can submit again.
				if (response.isSuccess()) {
					CommentActivity.this.finish();
				} else {
					AppInfo.showToast(CommentActivity.this, response.getMsg());
				}
			}

		};
	}
}
