/*
 * Drives the home screen through Robolectric against the test server. Each test builds
 * MainActivity, waits for the washer list or the order banner to reach an expected state, then
 * taps markers, list rows, menu entries or the banner. It then checks which activity was started
 * and with which extras. Map taps are real touch events dispatched on the MapView at screen points
 * projected from coordinates, and they are repeated until a condition holds. Order tests log in
 * and place an order first, then advance it with washer steps and read the banner again after a
 * pause and resume.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.CashActivity;
import com.welravik.carwashing.activity.DriverDetails;
import com.welravik.carwashing.activity.Login;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.OrderDetailActivity;
import com.welravik.carwashing.activity.SubmitingOrderActivity;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.data.UserStatusManager;

/** Home screen: nearby washers, map/list and opening a washer, the order banner, a stale login, the menu, the hotline. */
public class HomeJobsTest extends AppTestBase {

	@Test
	public void fixShowsAddressAndNearbyWashers() throws Exception {
		// homeWithWashersAt returns only after the list shows eight rows, so the count and the
		// first name below are read from a loaded list.
		final MainActivity main = homeWithWashersAt(EXPO_LAT, EXPO_LNG);
		assertEquals("思明区会展路198号厦门国际会议展览中心附近", text(main, R.id.location_information));
		assertEquals(8, drivers(main).getCount());
		assertEquals("王明辉", drivers(main).getItem(0).getRealName());
		// The first washer's marker is tapped until some activity has been started.
		// peekNextStartedActivity leaves that intent queued, so openedWasher can still take it
		// afterwards.
		tapUntil(main, washerPoint("24.4668", "118.1935"), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		screenshot(main, "home-map");
		assertEquals("王明辉", openedWasher().getRealName());
	}

	@Test
	public void pullDownAndTheMinuteTimerReloadWashers() throws Exception {
		final MainActivity main = homeWithWashersAt(EXPO_LAT, EXPO_LNG);
		// The title back button switches home to the list view, so the pull below acts on a list
		// that is shown.
		main.findViewById(R.id.head_TitleBackBtn).performClick();
		settle(100);
		// Emptying the adapter's backing list and notifying it means the next waitRows can only
		// pass on a reload, not on the rows already there.
		drivers(main).list.clear();
		drivers(main).notifyDataSetChanged();
		// false pulls down to refresh from the top; the paged screens use true for a pull-up.
		pull(washerList(main), false);
		waitRows(washerList(main), 8);

		// 60 s after the last answer the list reloads by itself; skip the first 58 s of it
		drivers(main).list.clear();
		drivers(main).notifyDataSetChanged();
		ReflectionHelpers.setField(main, "waitingSeconds", 2);
		// No pull comes before this wait, so rows reappearing show the timer's reload.
		waitRows(washerList(main), 8);
	}

	@Test
	public void longPressPicksAnotherPoint() throws Exception {
		final MainActivity main = homeWithWashersAt(24.44183, 118.09745); // 南普陀寺
		// The first washer's distance from the first point is kept, so the check below can tell
		// the list was recomputed for the new point.
		final String before = drivers(main).getItem(0).getDistantDes();
		MapView map = (MapView) main.findViewById(R.id.map);
		// The camera is zoomed before projecting, so the screen point matches the zoom the touch
		// is delivered at.
		map.getMap().moveCamera(CameraUpdateFactory.zoomTo(14));
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(24.43791, 118.09626)); // 厦门大学
		long t = SystemClock.uptimeMillis();
		// DOWN, then 800 ms of idle looper time, then UP at the same spot makes the gesture a long
		// press rather than a tap, because the clock moves while the finger is down.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// The UP keeps t as its down time, as MotionEvent expects of events in one gesture.
		map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
		// All three must hold at once: the address names the new place, the list is back to eight
		// rows, and the first distance differs from before.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.location_information).contains("厦门大学")
						&& drivers(main).getCount() == 8 && !before.equals(drivers(main).getItem(0).getDistantDes());
			}
		});
	}

	@Test
	public void listRowOpensWasherAndSwitchBackToMap() throws Exception {
		MainActivity main = homeWithWashersAt(EXPO_LAT, EXPO_LNG);
		main.findViewById(R.id.head_TitleBackBtn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.mapFrame).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.map_driver_list).getVisibility());
		settle(300);
		screenshot(main, "home-list");
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.map_driver_list)).getRefreshableView();
		// The header row takes list position 0, so position n is item n-1: position 2 here is
		// getItem(1) below.
		lv.performItemClick(lv.getChildAt(2), 2, lv.getItemIdAtPosition(2));
		assertEquals(drivers(main).getItem(1).getRealName(), openedWasher().getRealName());
		// The same title button toggles back to the map.
		main.findViewById(R.id.head_TitleBackBtn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mapFrame).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.find_driver_listormap).getVisibility());
	}

	@Test
	public void overlappingMarkersShowAStripThatOpensAWasherEachTime() throws Exception {
		final MainActivity main = homeWithWashersAt(EXPO_LAT, EXPO_LNG);
		MapView map = (MapView) main.findViewById(R.id.map);
		// At zoom 9 the nearby markers overlap on screen, so a tap yields a strip of several
		// washers instead of opening one.
		map.getMap().moveCamera(CameraUpdateFactory.zoomTo(9));
		// Two rounds check that the strip fills again after a pick has emptied it.
		for (int round = 0; round < 2; round++) {
			tapUntil(main, washerPoint("24.4668", "118.1935"), new Callable<Boolean>() {
				public Boolean call() {
					View strip = main.findViewById(R.id.ll_driver_continers);
					// The null check covers a strip not yet inflated; two or more children means
					// the tap hit overlapping markers.
					return strip != null && ((LinearLayout) strip).getChildCount() >= 2;
				}
			});
			LinearLayout strip = (LinearLayout) main.findViewById(R.id.ll_driver_continers);
			if (round == 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the items fade in
				screenshot(main, "home-strip");
			}
			String name = text(strip.getChildAt(0), R.id.driver_name);
			// Clicking an item opens that washer and empties the strip, which the next round needs
			// so it can see the strip refill.
			strip.getChildAt(0).performClick();
			assertEquals(name, openedWasher().getRealName());
			assertEquals(0, strip.getChildCount());
		}
	}

	@Test
	public void orderBannerOpensTheOrderScreenForItsState() throws Exception {
		loginAs("13900010201");
		OrderDetailInfo order = placeOrder("1", "闽D10201", EXPO_LAT, EXPO_LNG, "会展路198号");
		// The controller is kept so pause and resume can be replayed after the order moves on.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final TextView banner = (TextView) home.get().findViewById(R.id.submitting_order);
		waitForBanner(banner, "您有一个订单正在等待洗车员响应");
		banner.performClick();
		Intent next = started(SubmitingOrderActivity.class);
		assertEquals(order.getId(), ((OrderDetailInfo) next.getSerializableExtra("order")).getId());

		// WASH_STEPS advances the order through the washer's steps on the server. The pause and
		// resume below make home read the order state again.
		washer(order.getId(), WASH_STEPS);
		home.pause().resume();
		waitForBanner(banner, "洗车员已洗完，请确认并支付");
		banner.performClick();
		// Once the car is washed, the banner passes only the order id string, not the whole order
		// as in the waiting state.
		assertEquals(order.getId(), started(OrderDetailActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void staleLoginLogsOutWithANotice() throws Exception {
		loginAs("13900010301");
		// The server drops this login before home is built, so home's first request meets a stale
		// session.
		server.expireLogin("13900010301");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until both the logout and the notice dialog have happened.
				return !UserStatusManager.isLogin() && ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登入失效或者在其他设备上登入", shadowOf(notice).getMessage().toString());
		settle(300);
		// After the logout, the menu falls back to the logged-out text and hides the balance.
		assertEquals(main.getString(R.string.no_login), text(main, R.id.phoneNumber));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.myCash).getVisibility());
	}

	@Test
	public void menuShowsPhoneBalanceAndCoupons() throws Exception {
		loginAs("13900010401");
		// the cached count is old; the menu fetches the current one
		UserStatusManager.getUserInfo().setCouponNO("0");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.head_TitleMainMenuBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "洗车券 1张".equals(text(main, R.id.mycoupon));
			}
		});
		settle(200);
		screenshot(main, "home-menu");
		assertEquals("13900010401", text(main, R.id.phoneNumber));
		assertEquals("余额 ￥50", text(main, R.id.myCash));
		// a login's redraw from the stored user shows the same balance
		app().sendBroadcast(new Intent("UPDATE_USERINFO_BROADCAST").putExtra("from", "Login"));
		settle(100);
		assertEquals("余额 ￥50", text(main, R.id.myCash));

		// the cash screen opened from the menu reads the balance the menu stored
		main.findViewById(R.id.myCash).performClick();
		// started hands over the intent the menu click queued, so CashActivity is built exactly as
		// the menu launched it.
		CashActivity cash = Robolectric.buildActivity(CashActivity.class, started(CashActivity.class)).setup().get();
		assertEquals("现金：50元", text(cash, R.id.cash));
	}

	@Test
	public void loggedOutMenuEntriesOpenLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		assertEquals(main.getString(R.string.no_login), text(main, R.id.phoneNumber));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.myCash).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.mycoupon).getVisibility());
		// Each of these entries needs a login. started checks that each click opened Login before
		// the next entry is tried.
		int[] entries = { R.id.userInforRL, R.id.menu_historyorder, R.id.menu_rechargedetail, R.id.surpriseId,
				R.id.message };
		for (int id : entries) {
			main.findViewById(id).performClick();
			started(Login.class);
		}
	}

	@Test
	public void hotlineCallsFromTheMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// showMenu opens the side menu directly, without tapping the menu button.
		main.showMenu();
		main.findViewById(R.id.hotline).performClick();
		// getNextStartedActivity consumes the intent. Only the action and the tel scheme are
		// checked, not the number.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
	}

	// ---- helpers ----

	private MainActivity homeWithWashersAt(double lat, double lng) throws Exception {
		MainActivity main = homeAt(lat, lng, "");
		// The home tests count on the eight washers being listed before they act.
		waitRows(washerList(main), 8);
		return main;
	}

	private void waitForBanner(final TextView banner, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Visibility and the exact text are both required, since the banner can be visible
				// while it still shows an earlier state's text.
				return banner.getVisibility() == View.VISIBLE && text.equals(banner.getText().toString());
			}
		});
	}

	private static PullToRefreshListView washerList(MainActivity main) {
		return (PullToRefreshListView) main.findViewById(R.id.map_driver_list);
	}

	private DriverInfo openedWasher() {
		// DriverDetails receives the washer as the serializable extra "info".
		return (DriverInfo) started(DriverDetails.class).getSerializableExtra("info");
	}

	private static LatLng washerPoint(String lat, String lng) {
		return new LatLng(Double.valueOf(lat), Double.valueOf(lng));
	}

	/** Taps the map just above a point (where its marker's picture is) until the condition holds. */
	private void tapUntil(MainActivity main, final LatLng point, final Callable<Boolean> done) throws Exception {
		final MapView map = (MapView) main.findViewById(R.id.map);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The condition is checked before tapping, so a tap that already worked is not
				// repeated and does not start a second activity.
				if (done.call()) {
					return true;
				}
				// The point is projected again on every try, so it follows any camera change
				// between tries.
				Point p = map.getMap().getProjection().toScreenLocation(point);
				long t = SystemClock.uptimeMillis();
				// DOWN and UP 50 ms apart make a tap, not the long press that picks a new point.
				map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
				map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
				return done.call();
			}
		});
	}
}
