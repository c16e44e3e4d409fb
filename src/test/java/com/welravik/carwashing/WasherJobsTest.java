/*
 * Drives the washer-detail screens under Robolectric, one opened from the home list and one from
 * an order, through the helpers of AppTestBase. Each screen is built from the intent its caller
 * started, so every step goes through the same navigation as the app. Outcomes are checked on the
 * screen and then read back from the service through SHService.getOrders. Login state lives in
 * UserStatusManager, so each step first sets who is logged in, or logs out, before it opens a
 * screen.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.CommentActivity;
import com.welravik.carwashing.activity.DriverDetails;
import com.welravik.carwashing.activity.Login;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.OrderDetailActivity;
import com.welravik.carwashing.activity.WorkerDetailsFromOrderDetail;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.beans.EvaluateInfo;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.PageBody;

/** Washer details from home and the order's washer, with their rules. */
public class WasherJobsTest extends AppTestBase {

	/**
	 * Fails with the missing id in the message rather than handing a null to driverIntent.
	 */
	private DriverInfo worker(String id) throws Exception {
		for (DriverInfo d : workers()) {
			if (d.getWorkerId().equals(id)) {
				return d;
			}
		}
		throw new AssertionError("no washer " + id);
	}

	/**
	 * Asks for page 1 of 10 with both filters null and unpacks the PageBody; the tests read get(0)
	 * as the order they have just made.
	 */
	private List<OrderDetailInfo> orders() throws Exception {
		Reply r = new Reply();
		SHService.getOrders(10, 1, null, null, r);
		return JSON.parseObject(await(r).getBody(), new TypeReference<PageBody<OrderDetailInfo>>() {
		}).getPageData();
	}

	@Test
	public void washerDetailsFromHomeShowPagedCommentsBigPhotoAndCallThisWasher() throws Exception {
		// The plate is saved on the server and also set in the local user info, so the call at the
		// end finds a plate without asking for one.
		loginAs("13900030001");
		Reply saved = new Reply();
		SHService.saveCommenCarNO("闽D30001", saved);
		await(saved);
		UserStatusManager.getUserInfo().setCommonCarNO("闽D30001");
		MainActivity main = homeAt(CITY_HALL_LAT, CITY_HALL_LNG, "");
		final ListView home = ((PullToRefreshListView) main.findViewById(R.id.map_driver_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.getAdapter().getCount() > 8;
			}
		});
		// Row 0 of the refreshable ListView is the pull-to-refresh header, so the search for
		// washer "1" starts at 1, as the comment reads below do.
		int pos = 1;
		while (!"1".equals(((DriverInfo) home.getItemAtPosition(pos)).getWorkerId())) {
			pos++;
		}
		DriverInfo chen = (DriverInfo) home.getItemAtPosition(pos);
		home.performItemClick(null, pos, pos);
		DriverDetails details = Robolectric.buildActivity(DriverDetails.class, started(DriverDetails.class)).setup().get();
		PullToRefreshListView comments = (PullToRefreshListView) details.findViewById(R.id.driver_listView);
		// Ten rows must arrive before any text is checked, because the header fields and the
		// comment rows may be filled by separate loads.
		waitRows(comments, 10);
		assertEquals("陈建国", text(details, R.id.nearby_name));
		assertEquals("XC001", text(details, R.id.driver_detail_worknumber));
		assertEquals(chen.getDistantDes(), text(details, R.id.driverdetail_distance));
		assertEquals(chen.getOrderCounter() + "次", text(details, R.id.ny_domicile));
		assertTrue(((RatingBar) details.findViewById(R.id.nearby_star)).getRating() >= 4);
		EvaluateInfo newest = (EvaluateInfo) comments.getRefreshableView().getItemAtPosition(1);
		EvaluateInfo next = (EvaluateInfo) comments.getRefreshableView().getItemAtPosition(2);
		// A result of zero or more means the first comment is not older than the second, so the
		// newest is on top.
		assertTrue(newest.getCommentTime().compareTo(next.getCommentTime()) >= 0);
		screenshot(details, "washer-details");

		// After the pull the list has to reach 12 rows, so a further page was appended to the
		// first 10.
		pull(comments, true);
		waitRows(comments, 12);

		details.findViewById(R.id.nearby_image).performClick();
		settle(300);
		View big = details.findViewById(R.id.loadingImg);
		// The big photo lives in an overlay (the parent of loadingImg); it must be visible and as
		// wide as the window.
		assertEquals(View.VISIBLE, ((View) big.getParent()).getVisibility());
		assertEquals(details.getWindow().getDecorView().getWidth(), ((View) big.getParent()).getWidth());
		screenshot(details, "washer-big-photo");
		// Back with the overlay open only hides it; the screen itself must stay open.
		details.onBackPressed();
		assertEquals(View.GONE, ((View) big.getParent()).getVisibility());
		assertFalse(details.isFinishing());

		Button call = (Button) details.findViewById(R.id.image_available);
		assertTrue(call.isEnabled());
		call.performClick();
		// A successful call closes the screen and shows the order_success toast. The new order
		// must be WAIT, with this washer and the saved plate.
		waitFinishing(details);
		assertEquals(app().getString(R.string.order_success), ShadowToast.getTextOfLatestToast());
		OrderDetailInfo placed = orders().get(0);
		assertEquals("WAIT", placed.getState());
		assertEquals("陈建国", placed.getWorker().getRealName());
		assertEquals("闽D30001", placed.getCarLicenseNo());
	}

	@Test
	public void callIsOffForABusyWasherAndNeedsPlateOrLoginFirst() throws Exception {
		// Nobody is logged in yet, and washer "4"'s call button is disabled from the start.
		DriverDetails offline = Robolectric.buildActivity(DriverDetails.class, driverIntent(worker("4"), "闽D30002"))
				.setup().get();
		assertFalse(((Button) offline.findViewById(R.id.image_available)).isEnabled());

		loginAs("13900030002");
		DriverDetails noPlate = Robolectric.buildActivity(DriverDetails.class, driverIntent(worker("2"), null))
				.setup().get();
		// With a login but a null plate, the click stops at the toast, and the empty order list
		// proves nothing reached the server.
		noPlate.findViewById(R.id.image_available).performClick();
		assertEquals("请输入车牌号!", ShadowToast.getTextOfLatestToast());
		assertTrue(orders().isEmpty());

		// logged out: the call waits for the login, then goes on by itself
		UserStatusManager.logout();
		DriverDetails details = Robolectric.buildActivity(DriverDetails.class,
				driverIntent(worker("2"), "闽D30002")).setup().get();
		details.findViewById(R.id.image_available).performClick();
		// The login is made with a different account, 13900030004, so the order read after it
		// belongs to that user.
		logInOn(Robolectric.buildActivity(Login.class, started(Login.class)).setup().get(), "13900030004");
		// The deferred call runs on the main looper after the login returns, so it needs idle time
		// before the screen can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFinishing(details);
		assertEquals("林志强", orders().get(0).getWorker().getRealName());
	}

	@Test
	public void ordersWasherShowsCommentsAndLetsTheOrderBeCommentedOnce() throws Exception {
		loginAs("13900030003");
		// The order is paid and has washer "2"; the comment button below depends on that order.
		OrderDetailInfo o = paidOrder("2");
		OrderDetailActivity order = openDetail(o.getId());
		order.findViewById(R.id.washer_layout).performClick();
		WorkerDetailsFromOrderDetail washer = Robolectric.buildActivity(WorkerDetailsFromOrderDetail.class,
				started(WorkerDetailsFromOrderDetail.class)).setup().get();
		final PullToRefreshListView comments = (PullToRefreshListView) washer.findViewById(R.id.driver_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(comments) >= 2;
			}
		});
		// The count is kept so that the reopened screen can show exactly one more row: the comment
		// added here.
		int before = rows(comments);
		assertEquals("林志强", text(washer, R.id.nearby_name));
		assertEquals("XC002", text(washer, R.id.driver_detail_worknumber));
		washer.findViewById(R.id.nearby_image).performClick();
		assertEquals(View.VISIBLE, ((View) washer.findViewById(R.id.loadingImg).getParent()).getVisibility());
		screenshot(washer, "order-washer-big-photo");
		washer.onBackPressed();
		screenshot(washer, "order-washer");

		Button comment = (Button) washer.findViewById(R.id.image_available);
		assertTrue(comment.isEnabled());
		comment.performClick();
		Intent toComment = started(CommentActivity.class);
		// The comment screen has to receive this order's id, or the comment would not be tied to
		// it.
		assertEquals(o.getId(), toComment.getStringExtra("orderId"));
		comment(toComment, 4, "准时，洗得干净");

		// back on the order: it is commented now, so the washer screen offers no second comment
		order = openDetail(o.getId());
		order.findViewById(R.id.washer_layout).performClick();
		washer = Robolectric.buildActivity(WorkerDetailsFromOrderDetail.class,
				shadowOf(order).getNextStartedActivity()).setup().get();
		final PullToRefreshListView again = (PullToRefreshListView) washer.findViewById(R.id.driver_listView);
		// Waiting for before + 1 rows means the new comment has reached the list before the button
		// is checked.
		waitRows(again, before + 1);
		assertFalse(((Button) washer.findViewById(R.id.image_available)).isEnabled());
		EvaluateInfo top = (EvaluateInfo) again.getRefreshableView().getItemAtPosition(1);
		assertEquals("准时，洗得干净", top.getContent());
		// The commenter's phone comes back masked: 13900030003 keeps its first three and last four
		// digits, giving 139****0003.
		assertEquals("139****0003", top.getCustomerPhone());
		// The star count comes back as the string "4", not a number.
		assertEquals("4", top.getStar());
	}
}
