/*
 * Shows the logged-in user's phone, backup phone and common car number from UserStatusManager. It
 * opens editors for the backup phone and the common car, or logs out. Editor results come back in
 * onActivityResult, which updates the stored user info and refreshes the three views. For car
 * changes it also sends a save request to SHService, whose reply goes to getSaveCarNoRespHandler.
 * The broadcasts sent here let other screens pick up the changed user state.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.Utils;

import org.apache.http.Header;

public class Account extends BaseActivity implements View.OnClickListener {
    
    /**
     * Request codes that tell onActivityResult which editor returned; any code other than the
     * backup-phone one goes through the name, sex and car number branch.
     */
    private static final int EDIT_USER_NAME_REQ_CODE = 0;
    /**修改紧急联系电话 请求码**/
    private static final int EDIT_BACKUP_PHONE_REQ_CODE = 1;
    private static final int EDIT_COMMON_ADDRESS_REQ_CODE = 2;
    
    /**
     * Text views filled by update from the current UserInfo.
     */
    private TextView tvPhone;
    private TextView tvBackupPhone;
    private TextView tvCommonAddress;
    
    private View btnLogout;
    
    private LinearLayout backupPhoneContainer;
    private LinearLayout commonAddressContainer;
    
    /**
     * Opens the phone editor preset with the stored backup phone, under request code 1.
     */
    private void gotoEditBackupPhone() {
        EditPhone.startEditPhone(this, "紧急联系电话",
                "请输入紧急联系电话", UserStatusManager.getUserInfo().getBackupPhone(),
                true, EDIT_BACKUP_PHONE_REQ_CODE);
    }
    
    private void gotoEditCommonAddress() {
        EditTextActivity.startEditText(this, "常用车牌", "请输入常用车牌",
                UserStatusManager.getUserInfo().getCommonCarNO(), true, false,
                true, EDIT_COMMON_ADDRESS_REQ_CODE);
    }
    
    private void gotoRegVip() {
        if (AppInfo.currentContextMode == AppInfo.ContextMode.TEST) {
        }
    }
    
    /**
     * Binds the views and click handlers, routing both containers to onClick; update then needs a
     * non-null UserInfo from UserStatusManager.
     */
    private void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvCommonAddress = (TextView) findViewById(R.id.tv_common_address);
        tvBackupPhone = (TextView) findViewById(R.id.tv_backup_phone);
        btnLogout = (View) findViewById(R.id.btn_logout);
        btnLogout.setVisibility(View.VISIBLE);
        btnLogout.setOnClickListener(this);
        btnLogout.setEnabled(true);
        backupPhoneContainer = (LinearLayout) this
                .findViewById(R.id.view_backup_phone_container);
        commonAddressContainer = (LinearLayout) this
                .findViewById(R.id.view_common_address_container);
        backupPhoneContainer.setOnClickListener(this);
        
        commonAddressContainer.setOnClickListener(this);
        UserInfo userInfo = UserStatusManager.getUserInfo();
        
        update(userInfo);
    }
    
    /**
     * Re-reads the user info on every resume, so values changed by other screens show up after
     * returning.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = UserStatusManager.getUserInfo();
        update(userInfo);
    }
    
    /**
     * Copies the three fields to their text views; userInfo must not be null, since each getter is
     * called on it.
     */
    private void update(UserInfo userInfo) {
        tvPhone.setText(userInfo.getPhone());
        tvCommonAddress.setText(userInfo.getCommonCarNO());
        tvBackupPhone.setText(userInfo.getBackupPhone());
    }
    
    /**
     * Handler for the common car number save; it closes the waiting indicator. A failure only
     * shows a toast; the local value already set is kept.
     */
    public SHResponseHandler getSaveCarNoRespHandler() {
        SHResponseHandler saveReqHandler = new SHResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable error, String responseBody, SHResponseJson response) {
                hideWaiting();
                // With no parsed response the generic network error string is shown instead of a
                // server message.
                if (response == null) {
                    AppInfo.showToast(Account.this,
                            getString(R.string.net_error));
                } else {
                    AppInfo.showToast(Account.this, response.getBody());
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String strResponse, SHResponseJson response) {
                System.out.println(strResponse);
                // The base handler runs first; a reply that arrives but reports failure only shows
                // its message.
                super.onSuccess(statusCode, headers, strResponse, response);
                hideWaiting();
                if (!response.isSuccess()) {
                    AppInfo.showToast(Account.this, response.getMsg());
                }
            }
        };
        
        return saveReqHandler;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 carries the chosen car under selected_CarInfo. The view, stored user and
        // main screen broadcast are all updated before the save request is sent.
        switch (resultCode) {
            case 100: {
                if(data!=null){
                    CarInfo carInfo = (CarInfo) data.getSerializableExtra("selected_CarInfo");
                    if(carInfo !=null ){
                        tvCommonAddress.setText(carInfo.getName());
                        UserInfo user = UserStatusManager.getUserInfo();
                        user.setCommonCarNO(carInfo.getName());
                        UserStatusManager.setUserInfo(user);
                        sendBroadcast(new Intent("UPDATE_MAIN_UI_BROADCAST"));
                        SHService.saveCommenCarNO(carInfo.getName(), getSaveCarNoRespHandler());
                    }
                }
                break;
            }
        }
        
        // RESULT_OK is -1 and never equals 100, so at most one of the two branches runs for a
        // given result.
        if (resultCode == RESULT_OK) {
            
            // Edits are applied to the value Utils.cloneTo returns and then stored with
            // setUserInfo.
            UserInfo user = Utils.cloneTo(UserStatusManager.getUserInfo());
            super.onActivityResult(requestCode, resultCode, data);
            
            update(user);
            // A backup-phone result only refreshes the views; no save request is sent from here.
            if (requestCode == EDIT_BACKUP_PHONE_REQ_CODE) {
                update(user);
            } else {
                update(user);
                showWaiting(getString(R.string.pleasewait_waiting));
                // Every other request code reads the name, sex and text extras; a missing string
                // extra stores null and a missing sex defaults to 1.
                user.setName(data.getStringExtra("name"));
                user.setSex(data.getIntExtra("sex", 1));
                user.setCommonCarNO(data.getStringExtra("text"));
                UserStatusManager.setUserInfo(user);
                update(user);
                SHService.saveCommenCarNO(user.getCommonCarNO(), getSaveCarNoRespHandler());
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        int degb = 0;
        System.out.println(degb);
        switch (v.getId()) {
            case R.id.view_backup_phone_container:
                gotoEditBackupPhone();
                break;
            case R.id.view_common_address_container:
                String carNO = tvCommonAddress.getText().toString();
                // Empty text opens the car editor with nothing preset. onActivityResult matches the
                // result code 100 that EditCarInfo sets, not this request code.
                if(carNO!=null && !TextUtils.isEmpty(carNO)){
                    EditCarInfo.startCarInfo(this,Const.EDITE_CARINFOR_REQUEST_CODE,carNO);
                }else{
                    EditCarInfo.startCarInfo(this,Const.EDITE_CARINFOR_REQUEST_CODE);
                }
                break;
            // Logout clears the user state first, then both broadcasts tell other screens to
            // refresh before this screen closes.
            case R.id.btn_logout: {
                UserStatusManager.logout();
                sendBroadcast(new Intent("UPDATE_USERINFO_BROADCAST"));
                sendBroadcast(new Intent("UPDATE_MAIN_UI_BROADCAST"));
                this.finish();
            }
                break;
            // btnLeft is the base class's left button, given this listener in onCreate.
            case R.id.btnLeft:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.about_icon:
                gotoRegVip();
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setView must run before initView, which looks up its views in the activity_account
        // layout.
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_account);
        setTopTopic(getString(R.string.mydetail));
        setLeftBtnBak(R.drawable.btn_back_bg);
        btnLeft.setOnClickListener(this);
        initView();
        UserInfo user = UserStatusManager.getUserInfo();
        update(user);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back hides the keyboard and finishes with a slide-out animation; other keys go straight
        // to the superclass key handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Utils.hideKeyboard(this);
                finish();
                overridePendingTransition(R.anim.activity_stick,
                        R.anim.out_righttoleft);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
