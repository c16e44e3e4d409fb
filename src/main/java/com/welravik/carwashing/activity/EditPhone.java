/*
 * Edits a phone number that can be typed or imported from contacts. In plain mode the right button
 * returns the number to the caller. In backup-phone mode it sends the number with
 * SHService.saveBackupPhone, and the response handler updates the cached UserInfo and closes the
 * screen. The mode comes from an intent extra set by startEditPhone and is read in both onCreate
 * and checkIntent.
 */
package com.welravik.carwashing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Utils;
import com.welravik.carwashing.view.CanClearEditText;
import com.welravik.carwashing.view.JXCButtonWithIcon;

import org.apache.http.Header;

public class EditPhone extends BaseActivity implements View.OnClickListener {
	private CanClearEditText edtInput;
	private JXCButtonWithIcon btnImport;
    /**
     * Set only when the backUpPhone extra equals "backUpPhone". It switches save() from returning
     * the number to sending it to the server.
     */
    private boolean isbackUpPhone=false;
	private void checkIntent(Intent intent) {
		String title = intent.getStringExtra("title");
		String hint = intent.getStringExtra("hint");
		String defaultText = intent.getStringExtra("default");
		String backUpPhone = intent.getStringExtra("backUpPhone");
		if(backUpPhone!=null && backUpPhone.equals("backUpPhone")){
			isbackUpPhone=true;
		}
		setTopTopic(title);
		edtInput.setHint(hint);
		if (!TextUtils.isEmpty(defaultText)) {
			edtInput.setText(defaultText);
			// Places the cursor at the end of the pre-filled text.
			edtInput.getEditText().setSelection(defaultText.length());
		}
		Utils.showKeyboard(this,edtInput.getEditText());
	}

	@SuppressLint("WrongViewCast")
	private void initView() {
		edtInput = (CanClearEditText) findViewById(R.id.edt_input);
		btnImport = (JXCButtonWithIcon) findViewById(R.id.btn_import);
		btnRight.setOnClickListener(this);
		btnImport.setOnClickListener(this);
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
	}

	private void save() {
       // Backup mode sends the text and leaves closing to the response handler. Otherwise the text
       // goes back as the phone extra with RESULT_OK.
       if(isbackUpPhone){
    	   SHService.saveBackupPhone(edtInput.getText().toString(),getSaveBackupPhoneRespHandler());
       }else{
    	Intent intent = new Intent();
		intent.putExtra("phone", edtInput.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
       }
	}

	private void selectePhone() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// When Utils.isXiaoMi() is true the picker asks for phone rows, and onActivityResult reads
		// the number straight from the picked row.
		if (Utils.isXiaoMi()) {
			intent.setType("vnd.android.cursor.dir/phone");
		}
		startActivityForResult(intent, 0);
	}

	public static void startEditPhone(Activity activity, String title,
			String hint, String defaultText,boolean isbackUpPhone,int requestCode) {
		Intent intent = new Intent(activity,
				com.welravik.carwashing.activity.EditPhone.class);
		intent.putExtra("title", title);
		intent.putExtra("hint", hint);
		intent.putExtra("default", defaultText);
		// The flag travels as a marker string that checkIntent and onCreate compare against.
		if(isbackUpPhone){
			intent.putExtra("backUpPhone","backUpPhone");
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String number = null;
		ContentResolver resolver = getContentResolver();
		// With null data nothing changes.
		if (data != null) {
			Uri uri = data.getData();
			// managedQuery ties this cursor to the activity, so only the phone cursor below is
			// closed here.
			Cursor cursor = managedQuery(uri, null, null, null, null);
			cursor.moveToFirst();
			try {
				if (Utils.isXiaoMi()) { // 所有小米手机
					number = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Dashes and spaces are stripped, so "12-34 56" becomes "123456".
					number = number.replace("-", "");
					number = number.replace(" ", "");
					edtInput.setText(number);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception in this branch returns without trying the contact lookup.
				return;
			}
			// Phone._ID and the picked Contacts row share the _id column name, so this reads the
			// picked contact's id.
			String contactId = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			// Queries the phone numbers that belong to that contact id.
			Cursor phone = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ " = ?", new String[] { contactId }, null);
			// 取该联系人的第一个号码
			if (phone.moveToNext()) {
				number = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				number = number.replace("-", "");
				number = number.replace(" ", "");
				edtInput.setText(number);
			}
			phone.close();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click, before dispatch.
		Utils.hideKeyboard(EditPhone.this);
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btn_import:
			selectePhone();
			break;
		case R.id.btnRight:
			save();
			break;
		default:
			break;
		}
	}
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_edit_phone);
		// The right button's label depends on the same backUpPhone marker.
		if("backUpPhone".equals(getIntent().getStringExtra("backUpPhone"))){
			setBtnText("", "保存");
		}else{
			setBtnText("", "确定");
		}
		initView();
		checkIntent(getIntent());
	}
    
    /**
     * Handler for saveBackupPhone. A failure with no parsed response shows a network-error toast
     * and keeps the screen open, while a failure with one shows its body and closes. Success
     * closes in both branches and updates the cached UserInfo only when the response reports
     * success.
     */
    public SHResponseHandler getSaveBackupPhoneRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content, SHResponseJson commonResp) {
				if (commonResp == null) {
					AppInfo.showToast(EditPhone.this, getString(R.string.net_error));
				} else {
					AppInfo.showToast(EditPhone.this, commonResp.getBody());
					finish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content, SHResponseJson shResponseJson) {
				System.out.println(content);
				super.onSuccess(statusCode, headers, content, shResponseJson);
				if (shResponseJson.isSuccess()) {

					UserInfo userInfo = UserStatusManager.getUserInfo();
					// The saved number is read again from the input at reply time.
					userInfo.setBackupPhone(edtInput.getText().toString());
					UserStatusManager.setUserInfo(userInfo);
					AppInfo.showToast(EditPhone.this, getResources().getString(R.string.update_emergency_number_sucess));
				} else {
					AppInfo.showToast(EditPhone.this, shResponseJson.getMsg());
				}
				finish();
			}
		};
	}
}
