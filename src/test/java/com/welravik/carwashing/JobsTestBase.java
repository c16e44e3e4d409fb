package com.welravik.carwashing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;

/** What the order, login and push job tests share: home with an address, gestures, the washer's side. */
public abstract class JobsTestBase extends AppTestBase {

	/** 中山路步行街 in the place data: reverse geocoding names it. */
	static final double LAT = 24.45613, LNG = 118.08318;

	/** Opens home and waits until the fix has become the wash address. */
	MainActivity home() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		giveFix(LAT, LNG);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.location_information).contains("中山路");
			}
		});
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drag on v by (dx, dy) from (x, y), in steps, as a user swipes or pulls. */
	static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 6,
					y + dy * i / 6, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** The washer app's side of an order on the server (accept, startOff, ..., noWasher). */
	static void worker(String action, String orderId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SHService.getBaseUrl() + "worker/" + action)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(("orderId=" + orderId).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		JSONObject reply = JSON.parseObject(body.toString("UTF-8"));
		assertTrue(action + ": " + reply, reply.getBooleanValue("success"));
	}

	/** The logged-in user's order as the server now has it. */
	OrderDetailInfo order(String id) throws Exception {
		final SHResponseJson[] reply = new SHResponseJson[1];
		SHService.getOrderDetail(id, new SHResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String strResponse, SHResponseJson response) {
				reply[0] = response;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return JSON.parseObject(reply[0].getBody(), OrderDetailInfo.class);
	}

	/** Waits for an alert dialog whose message matches the regular expression. */
	AlertDialog dialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).matches(message);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Writes a PNG of a dialog's window under the build folder. */
	void screenshot(Dialog dialog, String name) throws Exception {
		View root = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(System.getProperty("screenshot.dir", "target"),
				name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Waits until the server has the app's current push client id for the phone. */
	void waitForClientId(final String phone) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String cid = UserStatusManager.getUserInfo().getCid();
				return cid != null && cid.equals(server.getStore().pushIds(phone)[0]);
			}
		});
	}

}
