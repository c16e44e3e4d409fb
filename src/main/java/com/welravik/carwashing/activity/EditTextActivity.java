/*
 * Edits one line of text and either saves it to the server as the user's common car number or
 * hands it back to the caller. Callers launch it through startEditText, whose isSave and backIsOK
 * extras are read by checkIntent during onCreate. Pressing the right-hand button runs save. With
 * isSave set, the text goes to SHService, and the handler from getSaveCarNoRespHandler updates the
 * cached UserInfo and closes the screen. Without it, the text returns to the caller with
 * RESULT_OK.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Utils;

import org.apache.http.Header;

public class EditTextActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtInput;
    /**
     * When true, onBackPressed ignores the back key.
     */
    private boolean backIsOK = false;
    /**
     * Chooses between the server save and returning the text to the caller; checkIntent sets its
     * default.
     */
    private boolean isSave = false;

    private void checkIntent(Intent intent) {
        // A missing isSave extra defaults to true, so the Fragment overload of startEditText,
        // which never sets it, always gets the server save.
        isSave = intent.getBooleanExtra("isSave", true);
        backIsOK = intent.getBooleanExtra("backIsOK", false);
    }

    private void initView() {
        edtInput = ((EditText)this.findViewById(R.id.edt_input));
        edtInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {

                int len = s.length();
                // 实时判断输入换行,并自动删除
                // A removal calls this watcher again, which removes the other breaks, so the text
                // can be shorter than len here.
                for (int i = len; i > 0; i--) {
                    if (i <= s.length() && s.subSequence(i - 1, i).toString().equals("\n")) {
                        s.replace(i - 1, i, "");
                    }
                }

            }
        });
    }

    private  void save(){
        if (isSave){
            // The reply handler reads the field again on success, so the stored car number is
            // whatever the field holds when the reply arrives.
            SHService.saveCommenCarNO(edtInput.getText().toString(), getSaveCarNoRespHandler());
        }else {
            // Without saving, the text goes back to the caller under the phone key and the screen
            // closes at once.
            Intent intent = new Intent();
            intent.putExtra("phone",edtInput.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    public SHResponseHandler getSaveCarNoRespHandler() {
        return new SHResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String responseString, SHResponseJson response) {
                // A null parsed response counts as a network error and keeps the screen open for
                // another try; a server reply shows its body and closes the screen.
                if (response == null) {
                    AppInfo.showToast(EditTextActivity.this, EditTextActivity.this.getString(R.string.net_error));
                } else {
                    AppInfo.showToast(EditTextActivity.this, response.getBody());
                    finish();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String strResponse, SHResponseJson response) {
                System.out.println(strResponse);
                super.onSuccess(statusCode, headers, strResponse, response);
                // Only a successful reply updates the cached UserInfo; either way the screen then
                // closes, and no result is set for the caller on this path.
                if (response.isSuccess()) {
                    UserInfo userInfo = UserStatusManager.getUserInfo();
                    userInfo.setCommonCarNO(edtInput.getText().toString());
                    UserStatusManager.setUserInfo(userInfo);

                } else {
                    AppInfo.showToast(EditTextActivity.this, response.getMsg());
                }
                finish();
            }
        };
    }

    /**
     * Variant for Activity callers that also sets isSave; the result comes back to that activity's
     * onActivityResult with the given request code.
     */
    public static void startEditText(Activity activity, String title,
            String hint, String default_text, boolean singleLine,
            boolean backIsOK, boolean isSave, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", default_text);
        intent.putExtra("singleLine", singleLine);
        intent.putExtra("backIsOK", backIsOK);
        intent.putExtra("isSave",isSave);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant: it omits isSave, so the text is always saved to the server, and the result
     * is routed to the fragment.
     */
    public static void startEditText(Fragment fragment, String title, String hint,String default_text,boolean singleLine,boolean backIsOk,int requestCode){
        Intent intent = new Intent(fragment.getActivity(), EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        intent.putExtra("default", default_text);
        intent.putExtra("singleLine", singleLine);
        intent.putExtra("backIsOK", backIsOk);

        fragment.startActivityForResult(intent, requestCode);
    }
    @Override
    public void onBackPressed() {
        // With backIsOK set, the back key is ignored and the screen stays open.
        if (!backIsOK) {
            super.onBackPressed();
            setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, but only the right-hand button triggers save.
        Utils.hideKeyboard(this);
        if (v.equals(btnRight)) {
            save();
        } 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edit_text);
        setBtnText("", "保存");
        btnRight.setOnClickListener(this);
        setTopTopic(getResources().getString(R.string.common_place));
        initView();
        // Reads the launch flags after the views exist; save and onBackPressed depend on them.
        checkIntent(getIntent());
    }
}
