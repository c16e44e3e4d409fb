/*
 * Lets the user pick a recharge amount, either a preset from the segment control or a typed custom
 * value, and pay for it through WeChat, Alipay or UnionPay. Tapping the go button runs checkMoney
 * and getMoney, then branches on rechargeway. For WeChat and Alipay, an order is submitted through
 * SHService, and tradSubmitRespHandler starts the matching SDK with the returned payload. For
 * UnionPay, run fetches a transaction number on a worker thread and mHandler launches the plugin.
 * WeChat results come back through a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.welravik.carwashing.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.EditorInfo;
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
import com.welravik.carwashing.beans.Trade;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.Utils;
import com.welravik.carwashing.util.WXPay;
import com.welravik.carwashing.view.JXCButtonWithIcon;
import com.welravik.carwashing.view.Segment;
import com.welravik.carwashing.view.SegmentListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RechargeDetail extends BaseActivity implements Runnable,
		View.OnClickListener, SegmentListener {

	/**
	 * Holds the selected payment channel. onCreate defaults it to WXPAY and the layout clicks
	 * change it. Both onClick and the trade response handler branch on it, so changing it while an
	 * order is pending changes which SDK gets started.
	 */
	private Const.RECHARGEWAY rechargeway;

	private RelativeLayout layout_bankpay;
	private RelativeLayout layout_alipay;
	private RelativeLayout layout_weixin;

	private ImageView imageView_select_bankpay;
	private ImageView imageView_select_alipay;
	private ImageView imageView_select_weixin;
	private JXCButtonWithIcon btn_go;
	private EditText customMoneyEditor;
	private TextView phoneText;
	private Segment segment;
	/**
	 * Index i of this list labels amount rechargeMoneys[i]. onSelectedIndexChanged bounds on the
	 * list size while getMoney indexes the array, so the two must keep the same length.
	 */
	private static List<String> rechargeMoneysStr = new ArrayList<String>();
	private static int[] rechargeMoneys = new int[4];
	/**
	 * True while the custom field is the amount source. The focus listener sets it and a segment
	 * selection clears it.
	 */
	private boolean isCustomeEditMoney;



	/**
	 * Receives the order payload from the trade response and hands it unchanged to WXPay or
	 * aliPay.
	 */
	private String prepareId = null;
	private final String mMode = "00";
	
	static {
		rechargeMoneys[0] = 100;
		rechargeMoneys[1] = 300;
		rechargeMoneys[2] = 500;
		rechargeMoneys[3] = 1000;
		rechargeMoneysStr.add("100元");
		rechargeMoneysStr.add("300元");
		rechargeMoneysStr.add("500元");
		rechargeMoneysStr.add("1000元");
	}

	/**
	 * The flag guard makes repeated focus events in custom mode do nothing. Entering custom mode
	 * clears the segment and disables the go button until textWatcher sees text.
	 */
	private final View.OnFocusChangeListener rechargeCustomFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !isCustomeEditMoney) {
				isCustomeEditMoney = true;
				segment.unSelectedAllRadioButton();
				customMoneyEditor.requestFocus();
				btn_go.setEnabled(false);
			}
		}
	};

	private final TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Only checks emptiness; checkMoney validates the content when the button is pressed.
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(customMoneyEditor.getText().toString())) {
				btn_go.setEnabled(false);
			} else {
				btn_go.setEnabled(true);
			}
		}

	};

	/**
	 * Preset amounts always pass. A custom value must be all digits and lie in 100..10000
	 * inclusive: "50" fails with the range toast, and "12a" fails with the empty hint.
	 * "99999999999" passes the regex but overflows parseInt, so it returns false with no toast.
	 */
	private boolean checkMoney() {
		if (isCustomeEditMoney) {
			String text = customMoneyEditor.getText().toString().trim();

			if (TextUtils.isEmpty(text) || !text.matches("^\\d+$")) {
				AppInfo.showToast(getApplicationContext(),
						R.string.recharge_empty_hint);
				return false;
			}
			try {
				int money = Integer.parseInt(text);
				if (money < 100 || money > 10000) {
					AppInfo.showToast(getApplicationContext(),
							R.string.recharge_valid_hint);
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Assumes checkMoney already passed, since valueOf on non-numeric text would throw.
	 */
	private int getMoney() {
		if (isCustomeEditMoney) {
			String text = customMoneyEditor.getText().toString().trim();
			return Integer.valueOf(text);
		} else
			return rechargeMoneys[segment.getSelectedIndex()];
	}

	private void initializeView() {
		btn_go = (JXCButtonWithIcon) findViewById(R.id.recharge_go);
		btn_go.setOnClickListener(this);
		btn_go.setVisibility(View.VISIBLE);

		phoneText = (TextView) findViewById(R.id.recharge_account_text);
		customMoneyEditor = (EditText) findViewById(R.id.edit_custom_money);
		segment = (Segment) findViewById(R.id.segment_recharge_count);
		segment.setSegmentStyle(Segment.SegmentStyle.RECHARGESEGMENT);
		// The segment starts at index 0, which is 100.
		segment.setData(rechargeMoneysStr, 0);
		segment.setSegmentListener(this);
		segment.setSelectedIndex(0);
		isCustomeEditMoney = false;

		phoneText.setText(UserStatusManager.getUserInfo().getPhone());

		customMoneyEditor.setOnFocusChangeListener(rechargeCustomFocusListener);
		customMoneyEditor.addTextChangedListener(textWatcher);
		customMoneyEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);

		layout_bankpay = (RelativeLayout) findViewById(R.id.layout_recharge_bank);
		layout_bankpay.setOnClickListener(this);

		layout_alipay = (RelativeLayout) findViewById(R.id.layout_recharge_alipay);
		layout_alipay.setOnClickListener(this);
		
		layout_weixin= (RelativeLayout) findViewById(R.id.weixin_layout);
		layout_weixin.setOnClickListener(this);

		imageView_select_bankpay = (ImageView) findViewById(R.id.image_select_bankpay);
		imageView_select_alipay = (ImageView) findViewById(R.id.image_select_alipay);
		imageView_select_weixin= (ImageView) findViewById(R.id.image_select_weixin);
		// Marks WeChat as selected so the icons agree with the WXPAY default set in onCreate.
		imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);

	}

	/**
	 * Reloads user info before the dialog so the new balance can be fetched. Pressing OK closes
	 * the page.
	 */
	private void rechargeSuccess() {
		UserStatusManager.reloadUserInfo();
		new AlertDialog.Builder(this).setTitle("充值成功，请您稍后查看余额变化")
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭掉本页面
						RechargeDetail.this.finish();
					}
				}).show();

	}

	@Override
	protected void handlerEDMessage(Message msg) {
	}

	/**
	 * The amount goes to the server multiplied by 100, so 300 becomes 30000.
	 */
	private void requestAliPayString(final int money) {
		String strDesc = getResources().getString(R.string.customer_pay)
				+ money + getResources().getString(R.string.yuan);
		SHService.tradSubsimt(money * 100, "ALIPAY", strDesc,
				tradSubmitRespHandler());
	}

	/**
	 * Reads the UnionPay plugin's "pay_result" extra. Only "success" and "fail" produce feedback;
	 * any other value shows nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		String result = data.getExtras().getString("pay_result");
		if (result.equalsIgnoreCase("success")) {
			rechargeSuccess();
		} else if (result.equalsIgnoreCase("fail")) {
			AppInfo.showToast(this, "支付失败！");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.layout_recharge_bank:
			imageView_select_bankpay.setVisibility(View.VISIBLE);
			imageView_select_alipay.setVisibility(View.GONE);
			rechargeway = Const.RECHARGEWAY.Bankpay;
			break;
		case R.id.layout_recharge_alipay:
			imageView_select_weixin.setBackgroundResource(R.drawable.icon_not_select);
			imageView_select_alipay.setBackgroundResource(R.drawable.icon_select);
			rechargeway = Const.RECHARGEWAY.ALIPAY;
			break;
		// Any rechargeway other than the three handled channels falls through to requestPPWallet.
		case R.id.recharge_go:
			if (checkMoney()) {
				if (rechargeway == Const.RECHARGEWAY.Bankpay) {
					requestTN(getMoney());
				} else if (rechargeway == Const.RECHARGEWAY.ALIPAY) {
					requestAliPayString(getMoney());
				} else if (rechargeway == Const.RECHARGEWAY.WXPAY) {
					api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
					// 微信支付所需的最低 SDK 版本
					boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
					if (!isPaySupported) {
						AppInfo.showToast(this,
								getResources().getString(R.string.need_new_version_wx));
						return;
					}
					// Blocks repeat taps while the WeChat order is pending. The response handler
					// re-enables the button on failure, and so does the receiver when a broadcast
					// has no extras.
					btn_go.setEnabled(false);
					requestWX(getMoney());
				} else {
					requestPPWallet(getMoney());
				}
			}
			break;
		case R.id.weixin_layout:
			imageView_select_weixin.setBackgroundResource(R.drawable.icon_select);
			imageView_select_alipay.setBackgroundResource(R.drawable.icon_not_select);
			rechargeway = Const.RECHARGEWAY.WXPAY;
			break;
		default:
			break;
		}
	}

	private IWXAPI api;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_recharge_detail);
		setTopTopic("充值");
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);

		// Matches the WeChat icon that initializeView marks as selected.
		rechargeway = Const.RECHARGEWAY.WXPAY;

		initializeView();

		// Paired with unregisterReceiver in onDestroy.
		registReceiver();
	}

	private void registReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_PAY_INFO_BROADCAST");
		this.registerReceiver(wxpay, intentFilter);
	}

	/**
	 * Handles WeChat results sent as "UPDATE_PAY_INFO_BROADCAST". On "success" it asks for a
	 * user-info refresh by broadcast and closes the page. A null result or any other value changes
	 * nothing here.
	 */
	private final BroadcastReceiver wxpay = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getExtras() == null) {
				btn_go.setEnabled(true);
				return;
			}
			String result = intent.getExtras().getString("pay_result");
			if (result == null)
				return;
			if (result.equalsIgnoreCase("success")) {
				RechargeDetail.this.sendBroadcast(new Intent(
						"UPDATE_USERINFO_BROADCAST"));
				RechargeDetail.this.finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(wxpay);
		super.onDestroy();
	}
	
	/**
	 * 返回键关闭本页面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Closes the page on back release before normal key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onSelectedIndexChanged(Segment segmentView, int index,
			boolean isChecked) {
		// Only preset indices switch out of custom mode. If the field holds text, it is
		// overwritten with the chosen preset so it mirrors the selection: picking index 2 writes
		// "500". An empty field stays empty.
		if (index < rechargeMoneysStr.size() && index >= 0) {
				isCustomeEditMoney = false;
				customMoneyEditor.clearFocus();
				btn_go.setEnabled(true);
				if (!TextUtils.isEmpty(customMoneyEditor.getText())) {
					customMoneyEditor.setText(""
							+ rechargeMoneys[segmentView.getSelectedIndex()]);
				}
				Utils.hideKeyboard(this);
		}

	}

	/**
	 * What codes for mHandler. Messages from run are obtained without setting what, so it stays 0
	 * and they reach the default branch.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Runs on the thread started by requestTN. It reads the whole response one byte at a time into
	 * a string and posts it to mHandler. If an exception occurs it is only printed, so no message
	 * is sent and the plugin never opens.
	 */
	@Override
	public void run() {
		try {
			// 获取tn号
			URL myURL = new URL(SHService.getBaseUrl() + "sim/gettn");
			URLConnection ucon = myURL.openConnection();
			ucon.setConnectTimeout(120000);
			InputStream is = ucon.getInputStream();
			int i;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((i = is.read()) != -1) {
				bos.write(i);
			}

			Message msg = mHandler.obtainMessage();
			msg.obj = bos.toString();
			mHandler.sendMessage(msg);
			is.close();
			bos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * PayTask.pay blocks until Alipay returns, so it runs on its own thread and posts the raw
	 * result string back as SDK_PAY_FLAG.
	 */
	public void aliPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeDetail.this);
				// 调用支付接口，获取支付结果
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

	/**
	 * Created during activity construction, so it handles messages on the main thread, where the
	 * toasts and the plugin launch must run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The parsed status picks the toast: "9000" success, "8000" result still being
				// confirmed, anything else failure.
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(RechargeDetail.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(RechargeDetail.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RechargeDetail.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(RechargeDetail.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				// tn号已取得，启动银联插件
				UPPayAssistEx.startPay(RechargeDetail.this, null, null, (String) msg.obj, mMode);
				break;
			}
		};
	};

	/**
	 * The activity itself is the Runnable, so this executes run on a new thread.
	 */
	private void requestTN(final int money) {
		new Thread(RechargeDetail.this).start();
	}

	private void requestWX(final int money) {
		String strDesc = getResources().getString(R.string.customer_pay)
				+ money + getResources().getString(R.string.yuan);
		SHService.tradSubsimt(money * 100, "WXPAY", strDesc,
				tradSubmitRespHandler());

	}

	private void requestPPWallet(final int money) {
		showWaiting("加载中...");
	}

	/**
	 * Used by both the WeChat and Alipay submissions. A successful response is parsed into a
	 * Trade, its tradeJson is stored in prepareId, and the SDK for the current rechargeway is
	 * launched. A parse error or a server-reported failure shows a toast and re-enables the
	 * button.
	 */
	public SHResponseHandler tradSubmitRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String data, SHResponseJson dataResponse) {
				System.out.println(data);
				super.onSuccess(statusCode, headers, data, dataResponse);
				if (dataResponse.isSuccess()) {
					try {
						final Trade trade = JSON.parseObject(
								dataResponse.getBody(), Trade.class);
						prepareId = trade.getTradeJson();
						if (rechargeway == Const.RECHARGEWAY.WXPAY) {
							new WXPay(RechargeDetail.this, prepareId);
						} else if (rechargeway == Const.RECHARGEWAY.ALIPAY) {
							aliPay(prepareId);
						}

					} catch (Exception e) {
						e.printStackTrace();
						AppInfo.showToast(RechargeDetail.this, R.string.pay_fail);
						btn_go.setEnabled(true);
					}
				} else {
					AppInfo.showToast(RechargeDetail.this,
							dataResponse.getMsg());
					btn_go.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String data,
					SHResponseJson dataResponse) {
				// The network-error toast appears only when no parsed response exists, but the
				// button is re-enabled either way.
				if (dataResponse == null)
					AppInfo.showToast(RechargeDetail.this,
							RechargeDetail.this.getString(R.string.net_error));
				btn_go.setEnabled(true);

			}

		};
	}

}
