/*
 * Lets the user give coupons. The user picks a value from a four-choice segment, sets a quantity
 * with plus and minus buttons, chooses a recipient phone on a separate editing screen and adds a
 * message. The phone comes back through onActivityResult under the phone extra. The go button
 * checks the phone and calls SHService.giveCoupons. On success, the handler from
 * giveCouponsRespHandler opens PayForGift with the new order id.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.util.Utils;
import com.welravik.carwashing.view.JXCButtonWithIcon;
import com.welravik.carwashing.view.Segment;
import com.welravik.carwashing.view.SegmentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class GiveCouponActivity extends BaseActivity implements View.OnClickListener, SegmentListener {
    private Segment segment;
    private EditText couponNumber; //送洗车券的张数
    private ImageView addCoupon;
    private ImageView minulCoupon;
    /**
     * Coupon values, index-aligned with the labels in rechargeMoneysStr, so one segment index
     * picks both label and amount; both are static and filled once by the static block.
     */
    private static int rechargeMoneys[] = new int[4]; //要充值的钱数
    private static List<String> rechargeMoneysStr = new ArrayList<String>();//要充值的钱
    private EditText message; //留言板的留言
    private RelativeLayout number_layout;
    private TextView input_number; //关联手机号
    private JXCButtonWithIcon btn_go;

    static {
        rechargeMoneys[0] = 1;
        rechargeMoneys[1] = 5;
        rechargeMoneys[2] = 10;
        rechargeMoneys[3] = 15;

        rechargeMoneysStr.add("1元");
        rechargeMoneysStr.add("5元");
        rechargeMoneysStr.add("10元");
        rechargeMoneysStr.add("15元");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_give_coupon);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any OK result carrying a phone extra fills the
        // recipient field, whatever the request code.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    String phone = data.getStringExtra("phone");
                    if (phone != null) {
                        input_number.setText(phone);
                    }
                }
                break;
        }
    }


    private void initView() {
        btn_go = (JXCButtonWithIcon) findViewById(R.id.recharge_go);
        btn_go.setOnClickListener(this);
        btn_go.setVisibility(View.VISIBLE);
        segment = (Segment) findViewById(R.id.segment_recharge_count);
        segment.setSegmentStyle(Segment.SegmentStyle.RECHARGESEGMENT);
        // The first choice, value 1, starts selected.
        segment.setData(rechargeMoneysStr, 0);
        segment.setSegmentListener(this);
        segment.setSelectedIndex(0);

        couponNumber = (EditText) findViewById(R.id.coupon_number);
        couponNumber.setText("1");
        minulCoupon = (ImageView) findViewById(R.id.minul_coupon);
        addCoupon = (ImageView) findViewById(R.id.add_coupon);
        minulCoupon.setOnClickListener(this);
        addCoupon.setOnClickListener(this);
        message = (EditText) findViewById(R.id.edit_message_input);
        setTopTopic(getResources().getString(R.string.give_coupon));
        setLeftBtnBak(R.drawable.btn_back_bg);
        btnLeft.setOnClickListener(this);
        number_layout = (RelativeLayout) findViewById(R.id.number_layout);
        input_number = (TextView) findViewById(R.id.input_number);

        number_layout.setOnClickListener(this);
    }


    @Override
    public void onSelectedIndexChanged(Segment segment, int index, boolean byuser) {
        // Only an index inside the four choices enables the go button.
        if (index < rechargeMoneysStr.size() && index >= 0) {
            btn_go.setEnabled(true);
            Utils.hideKeyboard(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.recharge_go:
                // An entry that is not exactly 11 digits shows an error toast, and nothing is
                // sent.
                if (checkPhone(input_number.getText().toString())){
                    // An empty quantity is sent as 0, which the server refuses like a typed 0.
                    int qty = couponCount();
                    int selectInx = segment.getSelectedIndex();
                    // The value is sent as unit times 100, so choosing the 10 label sends 1000
                    // together with the quantity.
                    int unit = rechargeMoneys[selectInx];
                    SHService.giveCoupons(unit*100,qty,input_number.getText().toString(),
                            message.getText().toString(),giveCouponsRespHandler(qty,unit));
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.add_coupon:
                // An empty field counts as 0, so pressing plus on it gives 1.
                int currentNubmer = couponCount() + 1;
                couponNumber.setText(currentNubmer+"");
                couponNumber.requestFocus();
                break;
            case R.id.minul_coupon:
                int currentNubmer2 = couponCount();
                // Minus stops at 1: from 1 the field is rewritten unchanged, and an empty field
                // becomes 0.
                if(currentNubmer2>=2){
                    currentNubmer2--;
                }
                couponNumber.setText(currentNubmer2+"");
                couponNumber.requestFocus();
                break;
            case R.id.number_layout:
                gotoEditPhone();
                break;
        }
    }
    /** The quantity typed, an empty field counting as 0. */
    private int couponCount() {
        return TextUtils.isEmpty(couponNumber.getText()) ? 0 : Integer.valueOf(couponNumber.getText().toString());
    }

    private boolean checkPhone(String phone) {
        boolean r = true;
        // matches needs the whole string to be digits, so an empty string, or one with spaces or a
        // plus sign, fails.
        if (!phone.matches("^\\d{11}$")) {
            AppInfo.showToast(this,getResources().getString(R.string.data_phone_error));
            r = false;
        }
        return r;
    }
    /**
     * qty and unit are captured when the request is made, but the phone number is read from the
     * field when the reply arrives.
     */
    public SHResponseHandler giveCouponsRespHandler(final int qty, final int unit) {
        return new SHResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String responseString, SHResponseJson response) {
                // On failure the screen stays open so the user can retry; a null response means no
                // parsable reply came back.
                if (response == null) {
                    AppInfo.showToast(GiveCouponActivity.this, GiveCouponActivity.this.getString(R.string.net_error));
                } else {
                    AppInfo.showToast(GiveCouponActivity.this, response.getBody());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String strResponse, SHResponseJson response) {
                super.onSuccess(statusCode, headers, strResponse, response);
                if (response.isSuccess()){
                    System.out.println(strResponse);
                    // The body is parsed as a JSON object of string values, and its id becomes the
                    // coupon order id passed on.
                    String orderId = JSON.parseObject(response.getBody(), new TypeReference<HashMap<String, String>>() {
                    }).get("id");
                    Intent intent = new Intent(GiveCouponActivity.this,PayForGift.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("couponOrderId",orderId);
                    // All values travel to PayForGift as strings, e.g. qty 3 and unit 5 become "3"
                    // and "5".
                    bundle.putString("qty",qty+"");
                    bundle.putString("unit",unit+"");
                    bundle.putString("phoneNumber",input_number.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else {
                    AppInfo.showToast(GiveCouponActivity.this, response.getMsg());
                }
            }
        };
    }


    private void gotoEditPhone(){
        // onActivityResult does not check request code 1.
        EditPhone.startEditPhone(this,"电话号码","请输入电话号码","",false,1);
    }
}
