/*
 * Shows a coupon-gift order from the launching intent (quantity, unit price, phone number),
 * multiplies quantity by unit price into a total, and pays that total with WeChat Pay (the
 * default) or Alipay. Pressing the go button disables it and submits a trade to the server through
 * SHService; tradSubmitRespHandler then passes the returned trade string to WXPay or to aliPay,
 * depending on rechargeway at the moment the response arrives. Alipay results come back through
 * mHandler on the main thread, and WeChat results come back as an UPDATE_PAY_INFO_BROADCAST
 * broadcast or through onActivityResult. A success closes the screen, and each failure path
 * re-enables the button so the user can retry.
 */
package com.welravik.carwashing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.AliPayResult;
import com.welravik.carwashing.beans.Trade;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.WXPay;
import com.welravik.carwashing.view.JXCButtonWithIcon;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;

public class PayForGift  extends BaseActivity implements View.OnClickListener {


	/**
	 * Total in yuan, qty times unit, e.g. qty "3" and unit "20" give 60; it stays 0 when either
	 * extra is empty.
	 */
	private int                     amount_int;
	/**
	 * What value for Message.what marks an Alipay result posted from the payment thread to
	 * mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;


	private IWXAPI api;

	private TextView pieces_of_coupons;  
	private TextView  money_number;
	private JXCButtonWithIcon  btn_go;
	private TextView  phone_number_text;
	private TextView  amount;
	private RelativeLayout  layout_alipay;
	private RelativeLayout weixin_layout;
	private ImageView	imageView_select_weixin;
	private ImageView 	imageView_select_alipay;
	/**
	 * Order id from the intent, sent with every trade submit so the server can tie the payment to
	 * this coupon order.
	 */
	private String      couponOrderId;
	private boolean     isCustomeEditMoney;
	/**
	 * Selected payment method, written by the selection clicks and read both on submit and again
	 * when the server response arrives.
	 */
	private Const.RECHARGEWAY rechargeway;
	private final String mMode = "00";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pay_for_gift);
        setTopTopic("支付");
        setLeftBtnBak(R.drawable.btn_back_bg);
        btnLeft.setOnClickListener(this);
        // Starts on WeChat Pay, matching the WeChat icon marked as selected at the end of
        // initializeView.
        rechargeway = Const.RECHARGEWAY.WXPAY;
        initializeView(this.getIntent());
        registReceiver();
	}

	/**
	 * WeChat payment result: an intent with no extras re-enables the button, a "pay_result" of
	 * "success" (any case) closes the screen, and any other value leaves screen and button
	 * unchanged.
	 */
	private final BroadcastReceiver wxpay = new BroadcastReceiver() {
		/**
		 * 接收支付结果广播并处理
		 *
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
		 *      android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((null==intent)||(null==intent.getExtras())){
				btn_go.setEnabled(true);
				return;
			}
			String result = intent.getExtras().getString("pay_result");
			if ((null!=result)&&(result.equalsIgnoreCase("success"))){
				finish();
			}
		}
	};

    private void registReceiver() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("UPDATE_PAY_INFO_BROADCAST");
    	// Registered here and unregistered in onDestroy, so results are only received while this
    	// screen exists.
    	registerReceiver(wxpay, filter);
    }


    @Override
    public void onDestroy() {
    	// 取消广播
    	unregisterReceiver(wxpay);
    	super.onDestroy();
    }
    
	private void initializeView(Intent intent) {

		btn_go = (JXCButtonWithIcon)findViewById(R.id.recharge_go);
		btn_go.setOnClickListener(this);
		btn_go.setVisibility(View.VISIBLE);
		
		isCustomeEditMoney = false;

		pieces_of_coupons  = (TextView) findViewById(R.id.pieces_of_coupons);
		money_number       = (TextView) findViewById(R.id.money_number);
		phone_number_text  = (TextView) findViewById(R.id.phone_number_text);
		amount             = (TextView) findViewById(R.id.amount);
		if (intent!=null){
			couponOrderId           = intent.getStringExtra("couponOrderId");
			pieces_of_coupons.setText(intent.getStringExtra("qty")+getString(R.string.zhang));
			money_number.setText(intent.getStringExtra("unit")+getString(R.string.yuan));
			phone_number_text.setText(intent.getStringExtra("phoneNumber"));
			// Both extras must be present; Integer.valueOf throws NumberFormatException if either
			// is not a whole number.
			if ((!TextUtils.isEmpty(intent.getStringExtra("qty")))&&
					(!TextUtils.isEmpty(intent.getStringExtra("unit")))){
				amount_int = Integer.valueOf(intent.getStringExtra("qty"))
				*Integer.valueOf(intent.getStringExtra("unit"));
				amount.setText(amount_int+getString(R.string.yuan));
			}
		}
		
		layout_alipay          = (RelativeLayout)findViewById(R.id.layout_recharge_alipay);
		layout_alipay.setOnClickListener(this);

		weixin_layout      = (RelativeLayout)findViewById(R.id.weixin_layout);
		weixin_layout.setOnClickListener(this);

		imageView_select_alipay =(ImageView)findViewById(R.id.image_select_alipay);
		imageView_select_weixin =(ImageView)findViewById(R.id.image_select_weixin);
		imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);
	}

	private void requestWX(int amount_int){
		String name = new StringBuilder(String.valueOf(getResources().getString(R.string.coupon_give)))
						.append(amount_int)
						.append(getResources().getString(R.string.yuan)).toString();
		// The yuan total is sent multiplied by 100, e.g. 60 becomes 6000, with a label made of the
		// coupon_give text, the total and the yuan suffix.
		SHService.tradeForCouponSubsimt(amount_int*100,"WXPAY",couponOrderId,name,tradSubmitRespHandler());
	}

	private void requestAliPayString(int amount_int){
		String name = new StringBuilder(String.valueOf(getResources().getString(R.string.customer_pay)))
					.append(amount_int)
					.append(getResources().getString(R.string.yuan)).toString();
		// Same submit as requestWX, but marked "ALIPAY" and labelled with the customer_pay text.
		SHService.tradeForCouponSubsimt(amount_int*100,"ALIPAY",couponOrderId,name,tradSubmitRespHandler());
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and the raw
	 * result string is posted to mHandler so the UI work happens on the main thread.
	 */
	public void aliPay(final String payInfo) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayForGift.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Only the failure branch re-enables btn_go, because the 9000 and 8000 branches
				// both close the screen.
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayForGift.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayForGift.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(PayForGift.this, "支付失败", Toast.LENGTH_SHORT).show();
					btn_go.setEnabled(true);
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever object the message carries, appended to the check-result text.
				Toast.makeText(PayForGift.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};


	/**
	 * Trade string from the latest successful submit; it is handed to the payment SDK that
	 * rechargeway selects.
	 */
	private String prepareId  = null;
	
	/**
	 * A fresh handler is built for each submit. On failure, a null response means a network error
	 * and otherwise the server's message is shown; both cases re-enable the button.
	 */
	public SHResponseHandler tradSubmitRespHandler(){
		return new SHResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString, SHResponseJson response)
			{
				if(response == null){
					AppInfo.showToast(PayForGift.this, PayForGift.this.getString(R.string.net_error));
				}else{
					AppInfo.showToast(PayForGift.this,response.getMsg());
				}
				btn_go.setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
							String strResponse, SHResponseJson response)
			{
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				// A parse error in the body or an exception while starting either SDK lands in the
				// catch, which shows pay_fail and re-enables the button.
				if (response.isSuccess()){
					try {
						Trade trade = JSON.parseObject(response.getBody(), Trade.class);
						PayForGift.this.prepareId = trade.getTradeJson();
						// Because rechargeway is read here and not fixed at submit time, tapping
						// another method while the request is in flight changes which SDK receives
						// the trade string.
						if(rechargeway == Const.RECHARGEWAY.WXPAY){
							new WXPay(PayForGift.this,PayForGift.this.prepareId);
						} else if(rechargeway == Const.RECHARGEWAY.ALIPAY){
							PayForGift.this.aliPay(PayForGift.this.prepareId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppInfo.showToast(PayForGift.this, PayForGift.this.getString(R.string.pay_fail));
						btn_go.setEnabled(true);
					}
				}else{
					AppInfo.showToast(PayForGift.this,response.getMsg());
					btn_go.setEnabled(true);
				}
			}
		};
	}
	
	@Override
	protected void handlerEDMessage(Message message) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uses the same "pay_result" extra as the broadcast receiver; only "success" closes the
		// screen.
		if (data != null) {
			String result = data.getExtras().getString("pay_result");
			if ((result!=null)&&(result.equalsIgnoreCase("success"))){
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View arg0)
	{
		// The layout clicks only update the icons and rechargeway; recharge_go starts a payment
		// for whichever method is selected.
		switch (arg0.getId())
		{
		case R.id.layout_recharge_bank:
			rechargeway = Const.RECHARGEWAY.Bankpay;
			break;
		case R.id.layout_recharge_alipay:
			imageView_select_weixin.setBackgroundResource(R.drawable.icon_not_select);
			imageView_select_alipay.setBackgroundResource(R.drawable.icon_select);
			
			rechargeway = Const.RECHARGEWAY.ALIPAY;
			break;
		case R.id.recharge_go:
			
			if(rechargeway == Const.RECHARGEWAY.Bankpay){
				// bank pay is not handled
			} else if(rechargeway == Const.RECHARGEWAY.ALIPAY){
					// The button is disabled before the request to block double submits; the
					// failure paths in the handlers turn it back on.
					btn_go.setEnabled(false);
					requestAliPayString(amount_int);
			} else if(rechargeway == Const.RECHARGEWAY.WXPAY){
				api = WXAPIFactory.createWXAPI(PayForGift.this, "YOUR_WX_APP_ID");
				// minimum WeChat API level that supports payment
				boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
				// When WeChat is too old, the method returns before disabling the button, so the
				// user can switch to Alipay and retry.
				if (!isPaySupported){ 
					AppInfo.showToast(this, getResources().getString(R.string.need_new_version_wx));
					return;
				}
				btn_go.setEnabled(false);
				requestWX(amount_int);
			}
			break;
		case R.id.weixin_layout:
			imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);
			imageView_select_alipay.setBackgroundResource(R.drawable.icon_not_select);
			rechargeway = Const.RECHARGEWAY.WXPAY;
			break;
		case R.id.btnLeft:
			finish();
			break;  
		default:
			
			break;
		}
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
	
		return super.onKeyUp(keyCode, event);
	}

    private final View.OnFocusChangeListener rechargeCustomFocusListener = new View.OnFocusChangeListener()
 		{

 			@Override
 			public void onFocusChange(View v, boolean hasFocus)
 			{
 				// Only the first focus gain sets the flag and disables the button; later focus
 				// changes do nothing.
 				if (hasFocus&&(!isCustomeEditMoney)){
 					isCustomeEditMoney = true;
 					btn_go.setEnabled(false);
 				}

 			}
 		};

     private final TextWatcher textWatcher = new TextWatcher()
 	{

 		@Override
 		public void onTextChanged(CharSequence s, int start, int before,
 				int count)
 		{
 		}

 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count,
 				int after)
 		{
 		}

 		@Override
 		public void afterTextChanged(Editable s)
 		{
 			// Any text edit re-enables the button that the focus listener disabled.
 			btn_go.setEnabled(true);
 		}
 	};
 		
 	
}
