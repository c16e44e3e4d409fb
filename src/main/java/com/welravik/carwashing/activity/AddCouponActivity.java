/*
 * Lets the user type a coupon number and submit it through SHService.addCoupons; blank input is
 * rejected with a toast before any request is sent. On a successful reply it shows a toast,
 * broadcasts UPDATE_USERINFO_BROADCAST so user data is refreshed elsewhere, and closes. A reply
 * marked unsuccessful shows its message and leaves the screen open.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;

import org.apache.http.Header;

public class AddCouponActivity extends BaseActivity implements View.OnClickListener{
    private EditText etCoupon = null;
    private Button addCoupon = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_add_coupon);

        initView();
    }

    private void initView(){
        etCoupon = (EditText)findViewById(R.id.etCoupon);
        addCoupon = (Button)findViewById(R.id.addCoupon);
        setTopTopic(getResources().getString(R.string.add_car_coupon));
        setLeftBtnBak(R.drawable.btn_back_bg);
        btnLeft.setOnClickListener(this);
        addCoupon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.addCoupon:
                // Input is trimmed before both the empty check and the request, so "  " counts as
                // empty and " A1 " is sent as "A1".
                if(TextUtils.isEmpty(etCoupon.getText().toString().trim())){
                    AppInfo.showToast(this, "请输入券号");
                }else{
                    SHService.addCoupons(etCoupon.getText().toString().trim(),addCouponRespHandler());
                }

                break;
        }
    }

    /**
     * Returns a new handler each time, and a new one is built for each submit.
     */
    public SHResponseHandler addCouponRespHandler() {
        SHResponseHandler addCouponReqHandler = new SHResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable error, String responseBody, SHResponseJson response) {
                // Without a parsed response only the network error is shown and the screen stays
                // open for a retry; with one, its body is shown and the screen closes.
                if (response == null) {
                    AppInfo.showToast(AddCouponActivity.this,
                            getString(R.string.net_error));
                } else {
                    AppInfo.showToast(AddCouponActivity.this, response.getBody());
                    AddCouponActivity.this.finish();
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String strResponse, SHResponseJson response) {
                super.onSuccess(statusCode, headers, strResponse, response);
                System.out.println(strResponse);

                // Success is read from the parsed reply, so a reply that arrives can still report
                // a rejected coupon and keep the screen open.
                if (response.isSuccess()) {
                    AppInfo.showToast(AddCouponActivity.this,
                            getString(R.string.coupon_add_success));
                    Intent intent = new Intent("UPDATE_USERINFO_BROADCAST");
                    sendBroadcast(intent);
                    AddCouponActivity.this.finish();
                }else{
                    AppInfo.showToast(AddCouponActivity.this, response.getMsg());
                }
            }
        };
        
        return addCouponReqHandler;
    }
    
}
