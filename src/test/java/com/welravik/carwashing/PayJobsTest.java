/*
 * Runs payments through the order pay, recharge and gift screens, then checks through api() the
 * balance, coupon count and pay state the server holds. finishedOrderOf makes an order and takes
 * it to finished washing, openPayScreen reaches the pay screen from the order detail,
 * pickTheCoupon drives the coupon picker and confirm answers the confirm dialog. startedForResult
 * polls an activity's starts for a given class, and lastBroadcast finds the newest broadcast of an
 * action. The Contacts provider, registered under the contacts authority, answers the contact
 * picker in the gift test.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.EditPhone;
import com.welravik.carwashing.activity.GiveCouponActivity;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.OrderDetailActivity;
import com.welravik.carwashing.activity.OrderPayActivity;
import com.welravik.carwashing.activity.PayForGift;
import com.welravik.carwashing.activity.PaySuccessActivity;
import com.welravik.carwashing.activity.RechargeDetail;
import com.welravik.carwashing.activity.SelectCouponActivity;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.view.Segment;
import com.welravik.carwashing.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

/**
 * Payments through the screens against the server replacement. The billing
 * stand-ins answer unpaid; only balance and coupons pay for real.
 */
public class PayJobsTest extends AppTestBase {

	/** A coupon picked in SelectCouponActivity plus balance cover the order: paid at once. */
	@Test
	public void couponAndBalanceCoverTheOrder() throws Exception {
		loginAs("13900040001");
		OrderPayActivity pay = openPayScreen(finishedOrderOf("1"));
		// balance_number is the part taken from the balance: 25 before the coupon, 15 after it, so
		// the coupon takes 10 yuan off.
		assertEquals("25", text(pay, R.id.balance_number));
		pickTheCoupon(pay);
		assertEquals("15", text(pay, R.id.balance_number));
		// Balance and coupon cover everything, so the WeChat option is hidden.
		assertEquals(View.GONE, pay.findViewById(R.id.weixin_layout).getVisibility());
		settle(100);
		screenshot(pay, "pay-order-coupon");

		confirm(pay);
		Intent next = waitForStarted(PaySuccessActivity.class);
		JSONObject home = api("getUserHomeInfo");
		// total is in fen: after 15 yuan from the balance it reads 3500, i.e. 35 yuan left.
		assertEquals(3500, home.getIntValue("total"));
		// The coupon was spent, leaving none.
		assertEquals(0, home.getIntValue("couponNum"));
		screenshot(Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get(), "pay-success");
	}

	/** The rest goes to WeChat, whose answer (cancelled) comes back through WXPayEntryActivity. */
	@Test
	public void wechatPartIsCancelledAndTheOrderStaysUnpaid() throws Exception {
		loginAs("13900040002");
		String orderId = finishedOrderOf("3");
		OrderPayActivity pay = openPayScreen(orderId);
		// The balance is used up at 50 yuan and falls short, so the rest is offered through
		// WeChat.
		assertEquals("50", text(pay, R.id.balance_number));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.weixin_layout).getVisibility());
		confirm(pay);
		Intent wx = waitForStarted(WXPayEntryActivity.class);

		// Building the entry activity delivers WeChat's cancelled answer to the app.
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		settle(100);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		Intent broadcast = lastBroadcast("UPDATE_PAY_INFO_BROADCAST");
		// The update broadcast goes out with no pay_result, and the pay screen stays open with its
		// button enabled for another try.
		assertNull(broadcast.getStringExtra("pay_result"));
		assertTrue(pay.findViewById(R.id.recharge_go).isEnabled());
		assertFalse(pay.isFinishing());
		assertEquals("NOT_PAID", api("getOrderDetail", "orderId", orderId).getString("payState"));
		// The balance is not taken when the rest of the payment fails: the total stays 5000.
		assertEquals(5000, api("getUserHomeInfo").getIntValue("total"));
	}

	/** What is covered: balance and coupon short of the order pay nothing; the Alipay part stays unpaid. */
	@Test
	public void alipayPartLeavesBalanceAndCouponUntouched() throws Exception {
		loginAs("13900040003");
		String orderId = finishedOrderOf("2");
		// a first order of 40 yuan takes the balance down to 10 yuan
		OrderPayActivity first = openPayScreen(orderId);
		// The first order is fully covered by the balance, so Alipay is not offered.
		assertEquals(View.GONE, first.findViewById(R.id.layout_recharge_alipay).getVisibility());
		confirm(first);
		waitForStarted(PaySuccessActivity.class);
		// The reload answers later, so the test polls until the total shows 1000 fen, the 10 yuan
		// left.
		UserStatusManager.reloadUserInfo();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1000".equals(UserStatusManager.getUserInfo().getTotal());
			}
		});

		orderId = finishedOrderOf("2");
		OrderPayActivity pay = openPayScreen(orderId);
		assertEquals("10", text(pay, R.id.balance_number));
		pickTheCoupon(pay);
		// The coupon does not change the balance part: all 10 yuan of the balance go in either
		// way, and the rest still needs Alipay.
		assertEquals("10", text(pay, R.id.balance_number));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_recharge_alipay).getVisibility());
		pay.findViewById(R.id.layout_recharge_alipay).performClick();
		confirm(pay);
		waitForToast("支付失败");
		assertTrue(pay.findViewById(R.id.recharge_go).isEnabled());
		assertFalse(pay.isFinishing());
		assertEquals("NOT_PAID", api("getOrderDetail", "orderId", orderId).getString("payState"));
		JSONObject home = api("getUserHomeInfo");
		assertEquals(1000, home.getIntValue("total"));
		// The coupon is still there after the failed Alipay part.
		assertEquals(1, home.getIntValue("couponNum"));
	}

	/** Bank card from the side menu's recharge: TN from the server, the plug-in answers fail. */
	@Test
	public void rechargeByBankCardEndsInPayResultFail() throws Exception {
		loginAs("13900040004");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_rechargedetail).performClick();
		Intent next = waitForStarted(RechargeDetail.class);
		RechargeDetail recharge = Robolectric.buildActivity(RechargeDetail.class, next).setup().get();
		assertEquals("13900040004", text(recharge, R.id.recharge_account_text));
		screenshot(recharge, "recharge");

		recharge.findViewById(R.id.layout_recharge_bank).performClick();
		recharge.findViewById(R.id.recharge_go).performClick();
		ShadowActivity.IntentForResult started = startedForResult(recharge, PayActivity.class);
		// The server must have sent a trade number for the bank plug-in.
		assertTrue(started.intent.getStringExtra("tn").length() > 0);
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		// The plug-in's own result code and intent are passed back to the recharge screen, which
		// reports the failure.
		shadowOf(recharge).receiveResult(started.intent, shadowOf(plugin).getResultCode(),
				shadowOf(plugin).getResultIntent());
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
	}

	/** The amount check of a custom recharge: 100 to 10000 yuan; a valid one goes to Alipay. */
	@Test
	public void customRechargeAmountIsChecked() throws Exception {
		loginAs("13900040005");
		RechargeDetail recharge = Robolectric.buildActivity(RechargeDetail.class).setup().get();
		EditText custom = (EditText) recharge.findViewById(R.id.edit_custom_money);
		View go = recharge.findViewById(R.id.recharge_go);
		custom.requestFocus();
		// No preset amount is selected and go is disabled until an amount is typed.
		assertEquals(-1, ((Segment) recharge.findViewById(R.id.segment_recharge_count)).getSelectedIndex());
		assertFalse(go.isEnabled());
		// 99 and 10001 sit one step outside the 100 to 10000 range: go is enabled, but a tap only
		// toasts the range.
		String[] wrong = { "99", "10001" };
		for (int i = 0; i < wrong.length; i++) {
			custom.setText(wrong[i]);
			assertTrue(go.isEnabled());
			go.performClick();
			assertEquals("充值金额须在100元到10000元之间", ShadowToast.getTextOfLatestToast());
		}
		// 10000, the upper bound, is accepted and goes on to Alipay.
		custom.setText("10000");
		recharge.findViewById(R.id.layout_recharge_alipay).performClick();
		go.performClick();
		waitForToast("支付失败");
	}

	/** Amount, quantity, a phone picked from contacts, then Alipay for the gift stays unpaid. */
	@Test
	public void giveCouponsToAContactAndPayByAlipay() throws Exception {
		loginAs("13900040006");
		// Queries to the contacts authority, including the picker's, now reach the Contacts class
		// below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.call_for_other).performClick();
		GiveCouponActivity give = Robolectric.buildActivity(GiveCouponActivity.class,
				waitForStarted(GiveCouponActivity.class)).setup().get();
		Segment segment = (Segment) give.findViewById(R.id.segment_recharge_count);
		segment.getRadioGroup().check(2);
		give.findViewById(R.id.add_coupon).performClick();
		give.findViewById(R.id.add_coupon).performClick();
		// Two adds and one minus give a net one more, leaving 2.
		give.findViewById(R.id.minul_coupon).performClick();
		assertEquals("2", text(give, R.id.coupon_number));
		give.findViewById(R.id.recharge_go).performClick();
		// No phone number is entered yet, so sending is refused on the screen.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		give.findViewById(R.id.number_layout).performClick();
		ShadowActivity.IntentForResult phoning = startedForResult(give, EditPhone.class);
		EditPhone edit = Robolectric.buildActivity(EditPhone.class, phoning.intent).setup().get();
		edit.findViewById(R.id.btn_import).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		edit.findViewById(R.id.btnRight).performClick();
		returnResult(give, phoning.intent, edit);
		// "139-0004 0999" arrives with its dash and space removed.
		assertEquals("13900040999", text(give, R.id.input_number));
		((EditText) give.findViewById(R.id.edit_message_input)).setText("生日快乐");
		screenshot(give, "give-coupon");

		// an emptied quantity: plus and minus count from 0, send is refused by the server
		EditText qty = (EditText) give.findViewById(R.id.coupon_number);
		qty.setText("");
		// From an empty box plus counts from 0, giving 1.
		give.findViewById(R.id.add_coupon).performClick();
		assertEquals("1", text(give, R.id.coupon_number));
		qty.setText("");
		give.findViewById(R.id.minul_coupon).performClick();
		qty.setText("");
		// With the box empty the send reaches the server, which refuses the amount or quantity.
		give.findViewById(R.id.recharge_go).performClick();
		waitForToast("金额或数量错误");
		qty.setText("2");

		give.findViewById(R.id.recharge_go).performClick();
		// changed before the order's reply arrives: the pay screen still gets the order sent
		give.findViewById(R.id.add_coupon).performClick();
		segment.getRadioGroup().check(3);
		// The extras are those at the time of sending: qty 2 and unit 10, not the count and
		// segment changed after the tap.
		Intent next = waitForStarted(PayForGift.class);
		assertEquals("2", next.getStringExtra("qty"));
		assertEquals("10", next.getStringExtra("unit"));
		PayForGift pay = Robolectric.buildActivity(PayForGift.class, next).setup().get();
		// The amount is qty × unit: 2 × 10 = 20 yuan.
		assertEquals("20元", text(pay, R.id.amount));
		pay.findViewById(R.id.layout_recharge_alipay).performClick();
		pay.findViewById(R.id.recharge_go).performClick();
		waitForToast("支付失败");
		assertTrue(pay.findViewById(R.id.recharge_go).isEnabled());
		// the trade request failing on the network, then refused: the pay button comes back each time
		System.setProperty("carwashing.server", "http://127.0.0.1:1/");
		pay.findViewById(R.id.recharge_go).performClick();
		waitForToast("网络连接失败，请稍后再试");
		System.setProperty("carwashing.server", server.baseUrl());
		assertTrue(pay.findViewById(R.id.recharge_go).isEnabled());
		// The same gift order with qty 3 asks for 30 yuan against a 20 yuan order, which the
		// server refuses.
		PayForGift other = Robolectric.buildActivity(PayForGift.class, new Intent(next).putExtra("qty", "3")).setup().get();
		other.findViewById(R.id.layout_recharge_alipay).performClick();
		other.findViewById(R.id.recharge_go).performClick();
		waitForToast("支付金额与赠券订单不符");
		assertTrue(other.findViewById(R.id.recharge_go).isEnabled());
		assertFalse(pay.isFinishing());
		screenshot(pay, "pay-for-gift");
	}

	// ------------------------------------------------------------------ helpers

	/** The device's contacts: one contact (id 7) with one number written as people write it. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as ready for queries.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone queries get a one-column cursor with the number only when the first selection
			// argument is "7"; any other id gets an empty cursor.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (args != null && "7".equals(args[0])) {
					c.addRow(new Object[] { "139-0004 0999" });
				}
				return c;
			}
			// Any other URI gets one row whose _ID is the URI's last segment, so the picked
			// contact URI gives id "7".
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Only queries are answered; the remaining methods return null or 0 and change
			// nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** An order of this type submitted through SHService and taken to FINISH_WASHING by the washer's side. */
	private String finishedOrderOf(String type) throws Exception {
		// Every order gets the same plate and a fixed position in 厦门; WASH_STEPS takes it to
		// finished washing on the washer's side.
		String id = placeOrder(type, "闽D12345", 24.4798, 118.0894, "厦门").getId();
		washer(id, WASH_STEPS);
		return id;
	}

	/** SelectCouponActivity from the pay screen: the customer's one coupon picked and handed back. */
	private void pickTheCoupon(OrderPayActivity pay) throws Exception {
		pay.findViewById(R.id.view_select_coupon).performClick();
		ShadowActivity.IntentForResult picking = startedForResult(pay, SelectCouponActivity.class);
		SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class, picking.intent)
				.setup().get();
		PullToRefreshListView list = (PullToRefreshListView) select.findViewById(R.id.lv_addresses);
		waitRows(list, 1);
		// Position 1 with id 0 is the first coupon row, as position 0 is the header.
		list.getRefreshableView().performItemClick(null, 1, 0);
		// The picked coupon goes back to the pay screen through the request intent, which lowers
		// the balance part.
		returnResult(pay, picking.intent, select);
	}

	/** Order detail (as the order list opens it), then its pay button. */
	private OrderPayActivity openPayScreen(String orderId) throws Exception {
		// The user info is reloaded and given time so the pay screen sees the current balance.
		UserStatusManager.reloadUserInfo();
		settle(300);
		OrderDetailActivity detail = openDetail(orderId);
		// pay_now must be enabled here, as it is for a finished unpaid order.
		assertTrue(detail.findViewById(R.id.pay_now).isEnabled());
		detail.findViewById(R.id.pay_now).performClick();
		ShadowActivity.IntentForResult started = startedForResult(detail, OrderPayActivity.class);
		return Robolectric.buildActivity(OrderPayActivity.class, started.intent).setup().get();
	}

	private void confirm(Activity pay) {
		pay.findViewById(R.id.recharge_go).performClick();
		// The latest alert is the confirm dialog opened by recharge_go; its positive button starts
		// the payment.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Waits for a start of cls for a result. The host hands starts back newest first; the others taken
	 * off on the way (newer ones, or any made before cls while waiting) are dropped.
	 */
	private ShadowActivity.IntentForResult startedForResult(final Activity by, final Class<?> cls) throws Exception {
		final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next;
				// The queue is drained until cls is found; starts with no component, such as
				// implicit intents, never match.
				while (found[0] == null && (next = shadowOf(by).getNextStartedActivityForResult()) != null) {
					if (next.intent.getComponent() != null
							&& cls.getName().equals(next.intent.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// Searched from the end so the newest broadcast of the action wins; none at all fails the
		// test.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	/** A call of the app's API with the logged-in user's token; its payload. */
	private JSONObject api(String method, String... kv) throws Exception {
		// The key-value pairs and token go in the POST; the reply wraps the payload as a JSON
		// string in "body".
		JSONObject r = JSON.parseObject(http("POST", server.baseUrl() + "api/" + method, UserStatusManager.getToken(), kv));
		// Code "0" marks success; otherwise msg becomes the failure message.
		assertEquals(r.getString("msg"), "0", r.getString("code"));
		return JSON.parseObject(r.getString("body"));
	}
}
