/*
 * Drives the home screen, the address and plate editors and the current-order screen through
 * Robolectric, checking what they show and what the server then holds. Each test builds the
 * activities, clicks their views and hands each result back with returnResult, so the steps follow
 * the order a user takes. loggedInHome logs in, sets the common plate on UserStatusManager's user
 * info, opens home at a fixed position and waits for the push client id. nextStarted then polls
 * the application's start queue for whatever screen opens next. Some tests read or change static
 * state directly: CarInforManager's history, and ApplicationStatusManager's current address, which
 * is put back afterwards.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.EditAddress;
import com.welravik.carwashing.activity.EditCarInfo;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.SubmitingOrderActivity;
import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.data.CarInforManager;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Const;

/** The wash address, the plate and calling a washer, through the home screen. */
public class OrderJobsTest extends AppTestBase {

	/** Waits for the next screen started, whatever it is. */
	private Intent nextStarted() throws Exception {
		// An array of one lets the anonymous Callable hand its intent out, because Java lets inner
		// classes capture only final locals.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so a start seen here is
				// gone for later reads; while the queue is empty the poll returns false and
				// waitFor calls it again.
				next[0] = shadowOf(app()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Home with the wash address, the phone logged in with this common plate and its push client id on the server. */
	private MainActivity loggedInHome(String phone, String plate) throws Exception {
		loginAs(phone);
		// The plate is written straight onto the logged-in user's info, so the confirm panel has
		// it without a trip through EditCarInfo.
		UserStatusManager.getUserInfo().setCommonCarNO(plate);
		MainActivity main = homeAt(ZHONGSHAN_LAT, ZHONGSHAN_LNG, "中山路");
		// The tests that use this expect server pushes (a cancel, no washer) to reach this phone,
		// which needs its client id registered first.
		waitForClientId(phone);
		return main;
	}

	/** Types the keyword into the address search and waits until the list has n rows. */
	private static void search(EditAddress edit, String keyword, int n) throws Exception {
		((EditText) edit.findViewById(R.id.can_clear_edit_text)).setText(keyword);
		// n is the row count the search should settle at: 10 for "厦门" as the first page, 0 for a
		// keyword with no match.
		waitRows((PullToRefreshListView) edit.findViewById(R.id.lv_addresses), n);
	}

	@Test
	public void pickAddressFromPagedSearch() throws Exception {
		MainActivity main = homeAt(ZHONGSHAN_LAT, ZHONGSHAN_LNG, "中山路");
		main.findViewById(R.id.location_information).performClick();
		// The intent is kept and reused below to build EditAddress twice more, as home would start
		// it.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EditAddress.class.getName(), started.intent.getComponent().getClassName());
		EditAddress edit = Robolectric.buildActivity(EditAddress.class, started.intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) edit.findViewById(R.id.lv_addresses);
		ListView lv = list.getRefreshableView();
		// a pull-down before anything is typed keeps the history list
		int before = lv.getCount();
		// false is the pull-down direction, as true is used for the pull-ups further on.
		pull(list, false);
		settle(100);
		assertEquals(before, lv.getCount());

		search(edit, "厦门", 10);
		// pulling up at the end brings page 2 (13 places in all), then nothing more
		for (int pull = 0; pull < 2; pull++) {
			pull(list, true);
			settle(200);
		}
		assertEquals(13, rows(list));
		assertEquals(edit.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		// Scrolls back to the top so the screenshot shows the first rows.
		lv.setSelection(0);
		settle(100);
		screenshot(edit, "edit-address");

		// a keyword that matches nothing empties the list; a new one lists again
		search(edit, "火星基地", 0);
		settle(100);
		search(edit, "厦门", 10);

		// Position 0 is the list's header, so position 1 is the first place listed.
		lv.performItemClick(null, 1, 1);
		// The pick goes back to home through the original request intent, which sets
		// location_information.
		returnResult(main, started.intent, edit);
		assertEquals("厦门大学(思明校区)", text(main, R.id.location_information));

		// the next time the current address (of the pick, once home has named it) comes first,
		// labelled, then the pick heads the history
		settle(200);
		EditAddress again = Robolectric.buildActivity(EditAddress.class, started.intent).setup().get();
		ListView history = ((PullToRefreshListView) again.findViewById(R.id.lv_addresses)).getRefreshableView();
		settle(100);
		// Child 1 is the current-address row, child 2 the place picked above.
		assertTrue(text(history.getChildAt(1), R.id.tv_address).endsWith("附近"));
		assertEquals("厦门大学(思明校区)", text(history.getChildAt(2), R.id.tv_name));
		screenshot(again, "address-history");

		// text cleared before its results come, then a pull up: the history list stays
		int rows = history.getCount();
		EditText input = (EditText) again.findViewById(R.id.can_clear_edit_text);
		// The text is typed and cleared at once, so the search answer can arrive only after the
		// box is empty; the history must not be replaced by it.
		input.setText("厦门");
		input.setText("");
		settle(100);
		pull((PullToRefreshListView) again.findViewById(R.id.lv_addresses), true);
		settle(200);
		assertEquals(rows, history.getCount());

		// a current address with no name yet is not picked: the user is sent back to locate
		com.welravik.carwashing.beans.Address here = com.welravik.carwashing.data.ApplicationStatusManager.getCurrentAddress();
		// A fresh Address carries no name, which is the case under test.
		com.welravik.carwashing.data.ApplicationStatusManager.setCurrentAddress(new com.welravik.carwashing.beans.Address());
		try {
			EditAddress unnamed = Robolectric.buildActivity(EditAddress.class, started.intent).setup().get();
			((PullToRefreshListView) unnamed.findViewById(R.id.lv_addresses)).getRefreshableView().performItemClick(null, 1, 1);
			assertEquals("请返回首页重新定位", ShadowToast.getTextOfLatestToast());
			// The screen stays open, so no result is handed back to home.
			assertFalse(unnamed.isFinishing());
		} finally {
			com.welravik.carwashing.data.ApplicationStatusManager.setCurrentAddress(here);
		}
	}

	@Test
	public void enterPlateThenSwipeItOutOfHistory() throws Exception {
		// No login: entering a plate works for a guest.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.car_infor).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The request code is what routes the returned plate to the car info field on home.
		assertEquals(Const.EDITE_CARINFOR_REQUEST_CODE, started.requestCode);
		EditCarInfo edit = Robolectric.buildActivity(EditCarInfo.class, started.intent).setup().get();
		((EditText) edit.findViewById(R.id.car_infor_input)).setText("闽D20701");
		// btn_Right ends the editor with the typed plate, which home shows at once.
		edit.findViewById(R.id.btn_Right).performClick();
		returnResult(main, started.intent, edit);
		assertEquals("闽D20701", text(main, R.id.car_infor_name));

		// opened again with the plate; it heads the history, and a swipe shows its delete button
		main.findViewById(R.id.car_infor_right).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		edit = Robolectric.buildActivity(EditCarInfo.class, started.intent).setup().get();
		assertEquals("闽D20701", ((EditText) edit.findViewById(R.id.car_infor_input)).getText().toString());
		ListView lv = (ListView) edit.findViewById(R.id.lv_addresses);
		settle(100);
		View row = lv.getChildAt(0);
		assertEquals("闽D20701", text(row, R.id.car_infor_name));
		// The drag starts 20 px inside the row's right edge at its vertical middle (a row at top 0
		// and 100 px high is grabbed at y 50) and moves 250 px left with no vertical move.
		drag(lv, lv.getWidth() - 20, row.getTop() + row.getHeight() / 2, -250, 0);
		settle(50);
		// A positive scrollX means the row content slid left, uncovering item_right.
		assertTrue(row.getScrollX() > 0);
		screenshot(edit, "swiped-plate");
		row.findViewById(R.id.item_right).performClick();
		settle(50);
		// The plate must be gone both from the stored history and from every visible row.
		for (CarInfo c : CarInforManager.getHistories()) {
			assertFalse("闽D20701".equals(c.getName()));
		}
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertFalse("闽D20701".equals(text(lv.getChildAt(i), R.id.car_infor_name)));
		}
	}

	@Test
	public void plateHistoryKeepsFiveNewestFirst() throws Exception {
		// The 3 ms pauses space the six adds apart in time, as the history is ordered newest
		// first.
		for (int i = 1; i <= 6; i++) {
			CarInfo c = new CarInfo();
			c.setName("闽D2071" + i);
			CarInforManager.addToHistories(c);
			Thread.sleep(3);
		}
		CarInfo again = new CarInfo();
		again.setName("闽D20712");
		// Trace: after six adds the five kept are 16, 15, 14, 13, 12 (11 drops off); adding 12
		// again moves it to the front without a duplicate, and the blank name is not stored,
		// giving the list asserted below.
		CarInforManager.addToHistories(again);
		CarInfo blank = new CarInfo();
		blank.setName("  ");
		CarInforManager.addToHistories(blank);
		List<String> names = new ArrayList<String>();
		for (CarInfo c : CarInforManager.getHistories()) {
			names.add(c.getName());
		}
		assertEquals("[闽D20712, 闽D20716, 闽D20715, 闽D20714, 闽D20713]", names.toString());
	}

	@Test
	public void callWasherConfirmSubmitAndCancel() throws Exception {
		MainActivity main = loggedInHome("13900020801", "闽D20801");
		// The address shown on home is what both the confirm panel and the sent order must carry.
		String address = text(main, R.id.location_information);
		// call_for_me only opens the confirm panel on home; nothing is submitted until
		// btn_submit_order.
		main.findViewById(R.id.call_for_me).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.submit_ensure).getVisibility());
		assertEquals(address, text(main, R.id.tv_ensure_addr));
		assertEquals("闽D20801", text(main, R.id.tv_ensure_carNo));
		settle(500);
		screenshot(main, "confirm-panel");

		main.findViewById(R.id.btn_submit_order).performClick();
		// Polled rather than read once, as the start can come after this click returns.
		Intent next = nextStarted();
		assertEquals(SubmitingOrderActivity.class.getName(), next.getComponent().getClassName());
		// The new order goes to the current-order screen in the "order" extra, already in state
		// WAIT.
		OrderDetailInfo sent = (OrderDetailInfo) next.getSerializableExtra("order");
		assertEquals("WAIT", sent.getState());
		assertEquals("闽D20801", sent.getCarLicenseNo());
		assertEquals(address, sent.getAddr());

		SubmitingOrderActivity current = Robolectric.buildActivity(SubmitingOrderActivity.class, next).setup().get();
		assertFalse(current.isFinishing());
		screenshot(current, "current-order");
		// On this screen call_for_other cancels the order; the server state is read to prove it.
		current.findViewById(R.id.call_for_other).performClick();
		waitFinishing(current);
		assertEquals("CANCEL", order(sent.getId()).getState());
		// the server's cancel push reaches home
		dialog("订单已取消");
		// The banner for a waiting order is hidden once the cancel push has been handled.
		assertEquals(View.GONE, main.findViewById(R.id.submitting_order).getVisibility());
	}

	@Test
	public void callNeedsAddressThenPlate() throws Exception {
		// No login and no location: the first click fails on the address check.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.call_for_me).performClick();
		assertEquals(main.getString(R.string.input_addr_pls), ShadowToast.getTextOfLatestToast());
		// With a fix the address check passes, so the second click fails on the missing plate
		// instead.
		giveFix(ZHONGSHAN_LAT, ZHONGSHAN_LNG);
		settle(500);
		main.findViewById(R.id.call_for_me).performClick();
		assertEquals(main.getString(R.string.input_carNo_pls), ShadowToast.getTextOfLatestToast());
		// Neither check lets anything start or the confirm panel open.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(main.findViewById(R.id.submit_ensure).getVisibility() == View.VISIBLE);
	}

	@Test
	public void noWasherAsksKeepWaiting() throws Exception {
		MainActivity main = loggedInHome("13900020803", "闽D20803");
		main.findViewById(R.id.call_for_me).performClick();
		main.findViewById(R.id.btn_submit_order).performClick();
		Intent next = nextStarted();
		String id = ((OrderDetailInfo) next.getSerializableExtra("order")).getId();
		SubmitingOrderActivity current = Robolectric.buildActivity(SubmitingOrderActivity.class, next).setup().get();
		// washer drives the washer's side; "noWasher" makes the server push a no-washer answer to
		// this phone.
		washer(id, "noWasher");
		AlertDialog ask = dialog("很抱歉,洗车员在忙碌中。是否继续等待？");
		// the order's push closes the current-order screen
		assertTrue(current.isFinishing());
		screenshot(ask, "keep-waiting");
		// The positive button keeps the order, moving it to STILL_WAIT and restoring the waiting
		// banner on home.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(500);
		assertEquals("STILL_WAIT", order(id).getState());
		assertEquals("您有一个订单正在等待洗车员响应", text(main, R.id.submitting_order));
		// The waiting order is cancelled so it does not stay open on the server after the test.
		SHService.cancelOrderDetail(id, new SHResponseHandler());
		settle(300);
	}
}
