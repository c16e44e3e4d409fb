/*
 * Pays one order with a mix of coupon, account balance and a third-party channel (WXPay or
 * Alipay). checkIntent and onActivityResult fill the balance field and show or hide the two
 * channel rows. That visibility is the shared state submit reads to decide whether a third-party
 * entry is added to the list of OrderPay entries it sends through SHService.orderPay. If the reply
 * carries a trade JSON, the chosen channel starts; its result comes back through the wxpay
 * receiver or through mHandler. Each completed path broadcasts user-info and main-UI refreshes,
 * opens PaySuccessActivity and finishes.
 */
package com.welravik.carwashing.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.AliPayResult;
import com.welravik.carwashing.beans.CouponInfo;
import com.welravik.carwashing.beans.OrderPay;
import com.welravik.carwashing.beans.Trade;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ToastUtil;
import com.welravik.carwashing.util.Utils;
import com.welravik.carwashing.util.WXPay;
import com.welravik.carwashing.view.JXCButtonWithIcon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

	private EditText balance_number;

	private ImageView image_not_select_balance;

	private ImageView image_select_balance;

	private TextView money_number;

	private TextView balance;

	private TextView coupon_info;

	private TextView order_number_for_pay;

	private RelativeLayout view_select_coupon;

	private RelativeLayout layout_weixin;

	private ImageView imageView_select_weixin;
	private ImageView imageView_select_alipay;

	private RelativeLayout layout_alipay;

	private JXCButtonWithIcon recharge_go;

	/**
	 * User's balance after Utils.fen2yuan; the balance field is never prefilled with more than
	 * this.
	 */
	private int money = 0;

	/**
	 * Order price after Utils.fen2yuan; coupon and balance splits are always computed from it
	 * afresh.
	 */
	private int order_money = 0;

	/**
	 * Order id from the starting intent; sent with the pay request and passed on to
	 * PaySuccessActivity.
	 */
	private String orderId = null;
	/**
	 * Set only once a coupon has been picked in onActivityResult; submit adds a coupon entry only
	 * when it is non-empty.
	 */
	private String couponId = null;

	/**
	 * Balance amount read from the field in submit; it is multiplied by 100 for the request.
	 */
	private long balanceMoney = 0;

	/**
	 * Chosen third-party channel; used to tag the pay entry and, after the reply, to start WXPay
	 * or Alipay.
	 */
	private Const.RECHARGEWAY rechargeway;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_pay_for_order);
		setLeftBtnBak(R.drawable.btn_back_bg);
		setTopTopic(getResources().getString(R.string.pay_for_order_title));
		// WXPAY as default matches the WXPay icon that initView marks as selected.
		rechargeway = Const.RECHARGEWAY.WXPAY;
		initView();
		checkIntent(getIntent());

		registReceiver();
	}

	/**
	 * Registered in onCreate and removed in onDestroy; the two calls must stay paired, because
	 * unregistering a receiver that was never registered throws.
	 */
	private void registReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("UPDATE_PAY_INFO_BROADCAST");
		registerReceiver(wxpay, iFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(wxpay);
		super.onDestroy();
	}

	private void initView() {
		btnLeft.setOnClickListener(this);
		order_number_for_pay = (TextView) findViewById(R.id.order_number_for_pay);
		money_number = (TextView) findViewById(R.id.money_number);
		coupon_info = (TextView) findViewById(R.id.coupon_info);
		balance = (TextView) findViewById(R.id.balance);
		balance_number = (EditText) findViewById(R.id.balance_number);
		image_not_select_balance = (ImageView) findViewById(R.id.image_not_select_balance);
		image_select_balance = (ImageView) findViewById(R.id.image_select_balance);
		view_select_coupon = (RelativeLayout) findViewById(R.id.view_select_coupon);

		recharge_go = (JXCButtonWithIcon) findViewById(R.id.recharge_go);
		recharge_go.setOnClickListener(this);
		// The selected-balance icon starts hidden; checkIntent swaps the icon pair once the
		// balance is known.
		image_select_balance.setVisibility(View.GONE);

		view_select_coupon.setOnClickListener(this);

		layout_alipay = (RelativeLayout) findViewById(R.id.layout_recharge_alipay);
		layout_alipay.setOnClickListener(this);

		layout_weixin = (RelativeLayout) findViewById(R.id.weixin_layout);
		layout_weixin.setOnClickListener(this);

		imageView_select_alipay = (ImageView) findViewById(R.id.image_select_alipay);
		imageView_select_weixin = (ImageView) findViewById(R.id.image_select_weixin);

		imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);

	}

	private void checkIntent(Intent intent) {

		if (intent != null) {
			order_number_for_pay.setText(intent.getStringExtra("orderNO"));
			orderId = intent.getStringExtra("orderId");
			order_money = Utils.fen2yuan(intent.getStringExtra("orderPrice"));
			money_number.setText(new StringBuilder(String.valueOf(order_money))
					.append(getResources().getString(R.string.yuan)).toString());
		}

		UserInfo userInfo = UserStatusManager.getUserInfo();

		money = Utils.fen2yuan(userInfo.getTotal());
		balance.setText(getResources().getString(R.string.balance_number) + "(" + getResources().getString(R.string.avaible) + money + ")");
		coupon_info.setText(userInfo.getCouponNO()
				+ getResources().getString(R.string.zhang));
		balance_number.setText("");
		// Example: balance 50, price 30 puts 30 in the field and hides both channel rows; balance
		// 20, price 30 puts 20 there and shows the rows with WXPay marked.
		if (money > 0) {
			image_not_select_balance.setVisibility(View.GONE);
			image_select_balance.setVisibility(View.VISIBLE);

			if (money >= order_money) {
				balance_number.setText(new StringBuilder(String.valueOf(order_money)).toString());
				layout_alipay.setVisibility(View.GONE);
				layout_weixin.setVisibility(View.GONE);

			} else {
				balance_number.setText(new StringBuilder(String.valueOf(money)).toString());
				layout_alipay.setVisibility(View.VISIBLE);
				layout_weixin.setVisibility(View.VISIBLE);
				imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);
			}

		} else {
			// With no balance the field stays empty and the channel rows keep whatever visibility
			// they already had.
			image_not_select_balance.setVisibility(View.VISIBLE);
			image_select_balance.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any child that returns RESULT_OK with a CouponInfo extra
		// counts as a coupon pick.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				CouponInfo ci = (CouponInfo) data.getSerializableExtra("selected_CouponInfo");

				if (ci != null) {
					int couponMoney = Utils.fen2yuan(ci.getAmount());
					// Recomputed from order_money each time, so a new coupon replaces the earlier
					// split. Example: price 30, coupon 10, balance 25 gives 20 from balance and no
					// third party; with balance 15 it gives 15 plus a third-party payment.
					if (order_money - couponMoney > 0) {
						if (order_money - couponMoney <= money) {
							balance_number.setText(new StringBuilder(String.valueOf(order_money - couponMoney)).toString());
							layout_alipay.setVisibility(View.GONE);
							layout_weixin.setVisibility(View.GONE);

						} else {
							balance_number.setText(new StringBuilder(String.valueOf(money)).toString());
							layout_alipay.setVisibility(View.VISIBLE);
							layout_weixin.setVisibility(View.VISIBLE);
							imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);
						}
					} else {
						// A coupon worth the whole price or more takes nothing from balance and
						// hides both rows, so submit sends only the coupon entry.
						balance_number.setText("");
						image_not_select_balance.setVisibility(View.VISIBLE);
						image_select_balance.setVisibility(View.GONE);
						layout_weixin.setVisibility(View.GONE);
						layout_alipay.setVisibility(View.GONE);
					}

					coupon_info.setText(new StringBuilder(String.valueOf(ci.getNo())).append("--").append(couponMoney).append(getString(R.string.yuan)).toString());
					couponId = ci.getId();
				}

			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Tells the calling screen that the payment was cancelled.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two channel rows act as a radio pair: each click marks one icon, clears the other
		// and sets rechargeway.
		case R.id.layout_recharge_alipay:
			imageView_select_weixin.setBackgroundResource(R.drawable.icon_not_select);
			imageView_select_alipay.setBackgroundResource(R.drawable.icon_select);
			rechargeway = Const.RECHARGEWAY.ALIPAY;

			break;
		case R.id.recharge_go:
			submit();
			break;
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.view_select_coupon:
			startActivityForResult(new Intent(this, SelectCouponActivity.class), 0);
			break;
		case R.id.weixin_layout:

			imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);
			imageView_select_alipay.setBackgroundResource(R.drawable.icon_not_select);
			rechargeway = Const.RECHARGEWAY.WXPAY;

			break;
		}

	}

	public void submit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(R.string.pay_ensure);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Entries are added in this order: coupon, balance, third-party channel, each only
				// when its condition holds.
				List<OrderPay> pays = new ArrayList<OrderPay>();
				if (couponId != null && !TextUtils.isEmpty(couponId)) {
					OrderPay op = new OrderPay();
					op.setCouponId(Long.valueOf(couponId));
					pays.add(op);
				}

				String balance = balance_number.getText().toString();

				// The "null" check also skips a field holding that literal text. Example: "20"
				// becomes payAmount 2000; Long.valueOf throws on other non-numeric text.
				if (balance != null && !TextUtils.isEmpty(balance)
						&& !"null".equals(balance)) {
					OrderPay op = new OrderPay();
					balanceMoney = Long.valueOf(balance);
					op.setPayAmount(balanceMoney * 100);
					op.setPayType("BALANCE");
					pays.add(op);
				}

				// Either visible row means the balance does not cover the price; this entry
				// carries only a pay type, Const.payType[0] for ALIPAY and [1] for WXPAY, with no
				// amount set here.
				if (layout_weixin.getVisibility() == View.VISIBLE || layout_alipay.getVisibility() == View.VISIBLE) {

					OrderPay op = new OrderPay();
					if (rechargeway == Const.RECHARGEWAY.ALIPAY) {
						op.setPayType(Const.payType[0]);
					} else if (rechargeway == Const.RECHARGEWAY.WXPAY) {
						op.setPayType(Const.payType[1]);
					}
					pays.add(op);
				}
				SHService.orderPay(orderId, pays, orderPayRespHandler());
				dialog.dismiss();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; aliPay posts
	 * the SDK result here from its worker thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

					// 刷新用户信息
					Intent intent = new Intent("UPDATE_USERINFO_BROADCAST");
					sendBroadcast(intent);
					// 刷新主界面
					Intent intentMain = new Intent("UPDATE_MAIN_UI_BROADCAST");
					sendBroadcast(intentMain);
					Intent intentSuccess = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
					intentSuccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentSuccess.putExtra("orderId", orderId);

					startActivity(intentSuccess);
					OrderPayActivity.this.finish();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认

					Toast.makeText(OrderPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					// 刷新用户信息
					Intent intent = new Intent("UPDATE_USERINFO_BROADCAST");
					sendBroadcast(intent);
					// 刷新主界面
					Intent intentMain = new Intent("UPDATE_MAIN_UI_BROADCAST");
					sendBroadcast(intentMain);
					Intent intentSuccess = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
					intentSuccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentSuccess.putExtra("orderId", orderId);

					startActivity(intentSuccess);
					OrderPayActivity.this.finish();

				} else {
					// 其他 resultStatus 视为支付失败
					Toast.makeText(OrderPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					// Re-enables the pay button that orderPayRespHandler disabled before starting
					// the payment, so the user can try again.
					recharge_go.setEnabled(true);

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(OrderPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}

			}
		};
	};

	/**
	 * Receives the WXPay result through the UPDATE_PAY_INFO_BROADCAST action registered in
	 * registReceiver.
	 */
	private final BroadcastReceiver wxpay = new BroadcastReceiver() {
		public void onReceive(Context context, android.content.Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				String result = intent.getExtras().getString("pay_result");
				// Only a pay_result of "success", in any letter case, completes; another result
				// with extras leaves the screen as is, and an intent without extras re-enables the
				// pay button.
				if (result != null && result.equalsIgnoreCase("success")) {
					// 刷新用户信息
					Intent intentBroadCast = new Intent("UPDATE_USERINFO_BROADCAST");
					sendBroadcast(intentBroadCast);
					// 刷新主界面
					Intent intentMain = new Intent("UPDATE_MAIN_UI_BROADCAST");
					sendBroadcast(intentMain);

					Intent intentSuccess = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
					intentSuccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentSuccess.putExtra("orderId", orderId);

					startActivity(intentSuccess);
					OrderPayActivity.this.finish();

				}
			} else {
				recharge_go.setEnabled(true);
			}
		}

	};

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread and hands its
	 * result string to mHandler as SDK_PAY_FLAG.
	 */
	public void aliPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public SHResponseHandler orderPayRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SHResponseJson response) {

				if (response == null) {
					AppInfo.showToast(OrderPayActivity.this,
							getString(R.string.net_error));
				} else {
					// On a parsed failure the response body, not getMsg, is shown as the error
					// text.
					ToastUtil.show(OrderPayActivity.this, response.getBody());
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {

				super.onSuccess(statusCode, headers, strResponse, response);
				System.out.println(strResponse);

				if (response.isSuccess()) {
					try {
						Trade trade = JSON.parseObject(response.getBody(),
								Trade.class);

						// A trade JSON means a third-party payment is due. The button is disabled
						// to block a second submit, and the channel in rechargeway starts. The
						// return then skips the completed path below, because the result arrives
						// later through wxpay or mHandler.
						if (trade.getTradeJson() != null) {
							recharge_go.setEnabled(false);
							if (rechargeway == Const.RECHARGEWAY.WXPAY) {
								new WXPay(OrderPayActivity.this, trade.getTradeJson());
							} else if (rechargeway == Const.RECHARGEWAY.ALIPAY) {
								aliPay(trade.getTradeJson());
							}
							return;
						}
					} catch (Exception e) {
						// A parse failure also falls through to the completed-payment path below.
						e.printStackTrace();

					}

					// 无需第三方支付，订单已支付完成
					// 刷新用户信息
					Intent intentBroadCast = new Intent("UPDATE_USERINFO_BROADCAST");
					sendBroadcast(intentBroadCast);
					// 刷新主界面
					Intent intentMain = new Intent("UPDATE_MAIN_UI_BROADCAST");
					sendBroadcast(intentMain);

					Intent intentSuccess = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
					intentSuccess.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentSuccess.putExtra("orderId", orderId);

					startActivity(intentSuccess);
					OrderPayActivity.this.finish();

				} else {
					// The server rejected the payment; its message is shown and the screen stays
					// open.
					ToastUtil.show(OrderPayActivity.this, response.getMsg());
				}

			}
		};
	}

}
