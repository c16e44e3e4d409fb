package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import carwashserver.Server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.CommentActivity;
import com.welravik.carwashing.activity.DriverDetails;
import com.welravik.carwashing.activity.Login;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.OrderDetailActivity;
import com.welravik.carwashing.adapter.DriverListAdapter;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.beans.OrderPay;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;

import org.apache.http.Header;

/**
 * Shared set-up of the app's tests: one server replacement for the whole run (its address is the
 * app's setting carwashing.server), a logged-out user, and helpers that do the host's part:
 * idling the main looper while the network answers, giving a location fix, a finger drag, taking
 * a picture; the user's part several tests share (logging in, placing, paying, commenting an
 * order); and the washer app's side of an order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** 中山路步行街 in the place data: reverse geocoding names it. */
	protected static final double ZHONGSHAN_LAT = 24.45613, ZHONGSHAN_LNG = 118.08318;
	/** 厦门市政府, a place of the geocoding data. */
	protected static final double CITY_HALL_LAT = 24.48954, CITY_HALL_LNG = 118.10037;
	/** 厦门国际会议展览中心, a place of the geocoding data; washer 王明辉 is 200 m north of it. */
	protected static final double EXPO_LAT = 24.46853, EXPO_LNG = 118.19282;
	/** The washer app's steps that take a new order to FINISH_WASHING. */
	protected static final String[] WASH_STEPS = { "accept", "startOff", "arrive", "startWash", "finish" };

	protected static Server server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = Server.start(0);
		}
		System.setProperty("carwashing.server", server.baseUrl());
		UserStatusManager.logout();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	// ------------------------------------------------------------------ replies of SHService

	/** A handler as the screens write it, keeping the reply after the base handler's work; a failed call fails the test. */
	protected static class Reply extends SHResponseHandler {
		SHResponseJson json;

		@Override
		public void onSuccess(int statusCode, Header[] headers, String strResponse, SHResponseJson response) {
			super.onSuccess(statusCode, headers, strResponse, response);
			json = response;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				SHResponseJson errorResponse) {
			throw new AssertionError("no reply: " + throwable);
		}
	}

	/** Waits for the reply a call made with this handler gets (a refusal too: a reply with success false). */
	protected static SHResponseJson await(final Reply r) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.json != null;
			}
		});
		return r.json;
	}

	// ------------------------------------------------------------------ the user's part

	/**
	 * Logs the phone in through SHService as the Login screen does (asks for the SMS code, reads it
	 * as the user reads the SMS, logs in) and keeps the token in UserStatusManager.
	 */
	protected static void loginAs(final String phone) throws Exception {
		final String before = server.lastSmsCode(phone);
		SHService.getSmsCode(phone, new SHResponseHandler());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String code = server.lastSmsCode(phone);
				return code != null && !code.equals(before);
			}
		});
		Reply r = new Reply();
		SHService.login(phone, server.lastSmsCode(phone), r);
		JSONObject body = JSON.parseObject(await(r).getBody());
		UserStatusManager.login(body.getString("token"), body.getObject("user", UserInfo.class));
	}

	/** On the Login screen: types the phone, asks for the code, types what the SMS says and logs in. */
	protected static void logInOn(final Login login, final String phone) throws Exception {
		((EditText) login.findViewById(R.id.edt_login_phone)).setText(phone);
		login.findViewById(R.id.btn_get_code).performClick();
		assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastSmsCode(phone) != null;
			}
		});
		((EditText) login.findViewById(R.id.edt_login_code)).setText(server.lastSmsCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		waitFinishing(login);
	}

	/** Opens home, gives a fix there and waits until the wash address shows and contains the words. */
	protected static MainActivity homeAt(double lat, double lng, final String words) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		giveFix(lat, lng);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String address = text(main, R.id.location_information);
				return address.length() > 0 && address.contains(words);
			}
		});
		return main;
	}

	/** An order placed as home's call places it (the server finds the washer). */
	protected static OrderDetailInfo placeOrder(String type, String carNo, double lat, double lng, String address)
			throws Exception {
		Reply r = new Reply();
		SHService.submitOrder(type, carNo, lat, lng, address, r);
		return placed(r);
	}

	/** An order of a standard wash for this washer, placed as DriverDetails places it. */
	protected static OrderDetailInfo assignOrder(String workerId) throws Exception {
		Reply r = new Reply();
		SHService.submitAssignOrder(workerId, "1", "闽D30001", CITY_HALL_LAT, CITY_HALL_LNG, "湖滨北路61号", r);
		return placed(r);
	}

	private static OrderDetailInfo placed(Reply r) throws Exception {
		SHResponseJson json = await(r);
		assertTrue(json.getMsg(), json.isSuccess());
		return JSON.parseObject(json.getBody(), OrderDetailInfo.class);
	}

	/** A finished order, washed by this washer (who is free again afterwards). */
	protected static OrderDetailInfo finishedOrder(String workerId) throws Exception {
		OrderDetailInfo o = assignOrder(workerId);
		washer(o.getId(), WASH_STEPS);
		return o;
	}

	/** A finished order, washed by this washer and paid wholly from the balance, as OrderPayActivity pays. */
	protected static OrderDetailInfo paidOrder(String workerId) throws Exception {
		OrderDetailInfo o = finishedOrder(workerId);
		OrderPay pay = new OrderPay();
		pay.setPayType("BALANCE");
		pay.setPayAmount(o.getAmount());
		List<OrderPay> pays = new ArrayList<OrderPay>();
		pays.add(pay);
		Reply r = new Reply();
		SHService.orderPay(o.getId(), pays, r);
		SHResponseJson json = await(r);
		assertTrue(json.getMsg(), json.isSuccess());
		return o;
	}

	/** The logged-in user's order as the server now has it. */
	protected static OrderDetailInfo order(String id) throws Exception {
		Reply r = new Reply();
		SHService.getOrderDetail(id, r);
		return JSON.parseObject(await(r).getBody(), OrderDetailInfo.class);
	}

	/** The order detail screen as the order list opens it, once the order is shown. */
	protected static OrderDetailActivity openDetail(String orderId) throws Exception {
		final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", orderId)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(d, R.id.order_state).length() > 0 && d.findViewById(R.id.pay_now).getVisibility() == View.VISIBLE;
			}
		});
		settle(200);
		return d;
	}

	/** CommentActivity as started: rates, writes, sends; waits until the screen closes. */
	protected static CommentActivity comment(Intent toComment, int stars, String words) throws Exception {
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, toComment).setup().get();
		((RatingBar) c.findViewById(R.id.rating)).setRating(stars);
		((EditText) c.findViewById(R.id.edit_message_input)).setText(words);
		c.findViewById(R.id.recharge_go).performClick();
		waitFinishing(c);
		return c;
	}

	/** The washers around the city hall (a 1000 km radius), as home asks for them. */
	protected static List<DriverInfo> workers() throws Exception {
		Reply r = new Reply();
		SHService.getWorkers(new LatLng(CITY_HALL_LAT, CITY_HALL_LNG), 1000000, r);
		return JSON.parseObject(await(r).getBody(), new TypeReference<List<DriverInfo>>() {
		});
	}

	/** DriverDetails for this washer as home opens it, from the city hall with this plate. */
	protected static Intent driverIntent(DriverInfo d, String carNo) {
		Intent i = new Intent(app(), DriverDetails.class);
		i.putExtra("info", d);
		i.putExtra("lat", CITY_HALL_LAT);
		i.putExtra("lng", CITY_HALL_LNG);
		i.putExtra("carNO", carNo);
		i.putExtra("locationInfo", "湖滨北路61号");
		return i;
	}

	/** Home's nearby washers: the adapter of its list under the map, header row not included. */
	protected static DriverListAdapter drivers(Activity home) {
		ListView lv = ((PullToRefreshListView) home.findViewById(R.id.map_driver_list)).getRefreshableView();
		return (DriverListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the server has the app's current push client id for the phone. */
	protected static void waitForClientId(final String phone) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String cid = UserStatusManager.getUserInfo().getCid();
				return cid != null && cid.equals(server.getStore().pushIds(phone)[0]);
			}
		});
	}

	// ------------------------------------------------------------------ the washer app and HTTP

	/** The washer app's side of an order: each action in turn (accept, startOff, ..., noWasher) must succeed. */
	protected static void washer(String orderId, String... actions) throws Exception {
		for (String action : actions) {
			JSONObject reply = JSON.parseObject(http("POST", server.baseUrl() + "worker/" + action, null,
					"orderId", orderId));
			assertTrue(action + ": " + reply, reply.getBooleanValue("success"));
		}
	}

	/** An HTTP call with the token (if any); kv are the form fields of a POST. Returns the body. */
	protected static String http(String method, String url, String token, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		if (method.equals("POST")) {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	// ------------------------------------------------------------------ the host's part

	/** Idles the main looper until the condition holds, at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in 10 s");
	}

	/** Idles the main looper for a while, letting requests answer. */
	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Lets the main looper's clock run a frame's time (layout, drawing, short delays). */
	protected static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for an alert dialog whose message matches the regular expression. */
	protected static AlertDialog dialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).matches(message);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The newest screen started (the host hands starts back newest first), which must be cls. */
	protected static Intent started(Class<?> cls) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Waits for a start of cls. The host hands starts back newest first; the others taken off on the
	 * way (newer ones, or any made before cls while waiting) are dropped.
	 */
	protected static Intent waitForStarted(final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while (found[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Hands what a finished screen set as its result back to the screen that started it with this intent. */
	protected static void returnResult(Activity caller, Intent started, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Gives the device a GPS fix, as the host does. */
	protected static void giveFix(double lat, double lng) {
		shadowOf(app()).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		slm.simulateLocation(location);
	}

	/** A finger drag on v by (dx, dy) from (x, y), in steps, as a user swipes or pulls. */
	protected static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 6,
					y + dy * i / 6, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** A finger pulls the list down at its top (to reload), or up at its end (to load more). */
	protected static void pull(PullToRefreshListView ptr, boolean up) {
		ListView lv = ptr.getRefreshableView();
		frame();
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		frame();
		float dy = (up ? -300 : 300) * ptr.getResources().getDisplayMetrics().density;
		drag(ptr, ptr.getWidth() / 2f, ptr.getHeight() / 2f, 0, dy);
	}

	/** The rows of a pull-to-refresh list, its header row not counted. */
	protected static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	protected static void waitRows(final PullToRefreshListView ptr, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(ptr) == n;
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Writes a PNG of the activity's window under the build folder and returns its file. */
	protected static File screenshot(Activity activity, String name) throws Exception {
		return picture(activity.getWindow().getDecorView(), name);
	}

	/** Writes a PNG of a dialog's window under the build folder and returns its file. */
	protected static File screenshot(Dialog dialog, String name) throws Exception {
		return picture(dialog.getWindow().getDecorView(), name);
	}

	private static File picture(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screenshot.dir", "target"), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
