/*
 * Checks the order history, order detail, photo pager, comment and share screens against orders
 * set up on the server before each screen opens. paidOrder, finishedOrder and assignOrder create
 * orders, and washer moves an order through the washer's steps, so every screen starts from a
 * known order state. started and openDetail read what a screen starts or shows, and the tests
 * click on the way from one screen to the next. Each test that logs in uses its own phone number.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.CommentActivity;
import com.welravik.carwashing.activity.ImagePagerActivity;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.OrderDetailActivity;
import com.welravik.carwashing.activity.OrderListActivity;
import com.welravik.carwashing.activity.OrderPayActivity;
import com.welravik.carwashing.activity.PaySuccessActivity;
import com.welravik.carwashing.activity.ShareActivity;
import com.welravik.carwashing.beans.OrderDetailInfo;

/** Order history, order detail, comment and share, with their rules. */
public class OrderScreensJobsTest extends AppTestBase {

	@Test
	public void orderHistoryListsPaidOrdersNewestFirstAndOpensOne() throws Exception {
		loginAs("13900030011");
		OrderDetailInfo first = paidOrder("6");
		// Made after the first, so it must head the list.
		OrderDetailInfo second = paidOrder("6");
		finishedOrder("6"); // not paid: not in the history

		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_addresses);
		final ListView rows = lv.getRefreshableView();
		// Two rows: the unpaid finished order is left out.
		waitRows(lv, 2);
		settle(300);
		// Position 0 is the list header, so the orders sit at 1 and 2.
		assertEquals(second.getId(), ((OrderDetailInfo) rows.getItemAtPosition(1)).getId());
		assertEquals(first.getId(), ((OrderDetailInfo) rows.getItemAtPosition(2)).getId());
		// The row is built from the adapter directly, so it is checked whether or not it is laid
		// out yet.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("25元", text(row, R.id.order_money));
		assertTrue(text(row, R.id.order_id).endsWith(second.getOrderNo()));
		assertEquals("已付款", text(row, R.id.order_state2));
		screenshot(list, "order-history");
		// Pulling up at the end loads nothing more: the count stays at 2.
		pull(lv, true);
		settle(1000);
		assertEquals(2, rows(lv));

		// Position 2 is the older order, whose id goes to the detail screen.
		rows.performItemClick(null, 2, 2);
		assertEquals(first.getId(), started(OrderDetailActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void orderDetailShowsPaymentsPhotosAndWasherAndOffersCallAndComment() throws Exception {
		loginAs("13900030012");
		OrderDetailInfo o = paidOrder("7");
		OrderDetailActivity d = openDetail(o.getId());
		assertEquals("洗车完成", text(d, R.id.order_state));
		assertEquals("已付款", text(d, R.id.order_pay_state));
		assertEquals("25元", text(d, R.id.order_price));
		// The balance paid the whole 25 yuan, so the coupon and online parts are both zero.
		assertEquals("余额支付：￥25", text(d, R.id.order_balance));
		assertEquals("洗车券抵扣：￥0", text(d, R.id.order_coupon));
		assertEquals("在线支付：￥0", text(d, R.id.order_crash));
		assertEquals("闽D30001", text(d, R.id.car_info));
		assertEquals("李振华", text(d, R.id.washer_name));
		GridView before = (GridView) d.findViewById(R.id.gallery_before);
		GridView after = (GridView) d.findViewById(R.id.gallery_after);
		assertEquals(2, before.getAdapter().getCount());
		assertEquals(2, after.getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.after_wash_picture).getVisibility());
		// btnRight is the cancel button, as the next test shows; a paid order does not offer it.
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.btnRight).getVisibility());
		// Walks up from the gallery to the enclosing ScrollView, so the page can be scrolled down
		// to the photos before the screenshot.
		View page = before;
		while (!(page instanceof ScrollView)) {
			page = (View) page.getParent();
		}
		((ScrollView) page).fullScroll(View.FOCUS_DOWN);
		settle(500);
		screenshot(d, "order-detail-photos");

		// Tapping photo 1 of the after gallery opens the pager on that index with both after
		// photos.
		after.performItemClick(null, 1, 1);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started(ImagePagerActivity.class))
				.setup().get();
		ViewPager vp = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		settle(500);
		screenshot(pager, "order-photo-pager");
		// A tap on the shown image closes the pager.
		vp.getChildAt(0).findViewById(R.id.image).performClick();
		assertTrue(pager.isFinishing());

		d.findViewById(R.id.im_phone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes straight to the washer's phone number.
		assertEquals(Uri.parse("tel:13950010007"), call.getData());

		// On a paid order pay_now becomes the comment button.
		Button comment = (Button) d.findViewById(R.id.pay_now);
		assertEquals("评价洗车员", comment.getText().toString());
		assertTrue(comment.isEnabled());
		comment.performClick();
		assertEquals(o.getId(), started(CommentActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void payAndCancelAreOfferedOnlyWhereTheOrderAllowsThem() throws Exception {
		loginAs("13900030013");
		OrderDetailInfo unpaid = finishedOrder("6");
		OrderDetailActivity d = openDetail(unpaid.getId());
		Button pay = (Button) d.findViewById(R.id.pay_now);
		// A finished unpaid order offers payment but no cancel.
		assertEquals("立即支付", pay.getText().toString());
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.btnRight).getVisibility());
		pay.performClick();
		ShadowActivity.IntentForResult toPay = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(OrderPayActivity.class.getName(), toPay.intent.getComponent().getClassName());
		assertEquals(unpaid.getId(), toPay.intent.getStringExtra("orderId"));
		// The price goes to the pay screen as a string in fen: "2500" for 25 yuan.
		assertEquals("2500", toPay.intent.getStringExtra("orderPrice"));

		OrderDetailInfo washing = assignOrder("6");
		// accept, startOff, arrive, startWash leave the order being washed, when neither pay nor
		// cancel is allowed.
		washer(washing.getId(), "accept", "startOff", "arrive", "startWash");
		d = openDetail(washing.getId());
		assertEquals("洗车中", text(d, R.id.order_state));
		assertNotEquals(View.VISIBLE, d.findViewById(R.id.btnRight).getVisibility());
		assertFalse(d.findViewById(R.id.pay_now).isEnabled());
		// The order is taken on to finished before the next one is made.
		washer(washing.getId(), "finish");

		OrderDetailInfo onTheWay = assignOrder("6");
		// After accept and startOff only, the washer is on the way and cancelling is still
		// allowed.
		washer(onTheWay.getId(), "accept", "startOff");
		OrderDetailActivity cancellable = openDetail(onTheWay.getId());
		Button cancel = (Button) cancellable.findViewById(R.id.btnRight);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals("取消", cancel.getText().toString());
		assertFalse(cancellable.findViewById(R.id.pay_now).isEnabled());
		cancel.performClick();
		// A cancel closes the detail screen; the server shows the order as CANCEL.
		waitFinishing(cancellable);
		assertEquals("CANCEL", order(onTheWay.getId()).getState());
	}

	@Test
	public void paidOrderIsCommentedFromPaySuccessOnce() throws Exception {
		loginAs("13900030014");
		OrderDetailInfo o = paidOrder("5");
		// The success screen is opened directly with only the order id, as after a payment.
		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class,
				new Intent().putExtra("orderId", o.getId())).setup().get();
		success.findViewById(R.id.btn_comment).performClick();
		Intent toComment = started(CommentActivity.class);
		screenshot(comment(toComment, 5, "很满意"), "comment");
		// commentState "1" marks the order as commented, and the detail screen then disables its
		// comment button.
		assertEquals("1", order(o.getId()).getCommentState());
		assertFalse(openDetail(o.getId()).findViewById(R.id.pay_now).isEnabled());

		// The same intent again: the server refuses a second comment with a toast, and the screen
		// stays open.
		CommentActivity again = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
		((RatingBar) again.findViewById(R.id.rating)).setRating(1);
		again.findViewById(R.id.recharge_go).performClick();
		waitForToast("该订单已评价");
		assertFalse(again.isFinishing());
	}

	@Test
	public void shareFromMenuSendsTheInviteBySmsOrSaysItCannot() throws Exception {
		// No login is needed for sharing.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.friends).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started(ShareActivity.class)).setup().get();
		screenshot(share, "share");

		// With no app able to take the SMS intent, the screen only toasts and starts nothing.
		share.findViewById(R.id.btn_share_sms).performClick();
		settle(100);
		assertEquals(app().getString(R.string.error_can_not_send_sms), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(share).getNextStartedActivity());

		// Registering an activity for ACTION_SENDTO on "smsto:" makes the package manager resolve
		// the share, so the second tap starts it.
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.sms";
		info.activityInfo.name = "com.example.sms.Compose";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(sms, info);
		share.findViewById(R.id.btn_share_sms).performClick();
		Intent sent = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The invite text travels in the "sms_body" extra.
		assertEquals(app().getString(R.string.share_content), sent.getStringExtra("sms_body"));
	}
}
