package com.welravik.carwashing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import carwashserver.Server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;

import org.apache.http.Header;

/**
 * Shared set-up of the app's tests: one server replacement for the whole run (its address is the
 * app's setting carwashing.server), a logged-out user, and helpers that do the host's part:
 * idling the main looper while the network answers, giving a location fix, taking a picture.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static Server server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = Server.start(0);
		}
		System.setProperty("carwashing.server", server.baseUrl());
		UserStatusManager.logout();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Logs the phone in through SHService as the Login screen does (asks for the SMS code, reads it
	 * as the user reads the SMS, logs in) and keeps the token in UserStatusManager.
	 */
	protected void loginAs(final String phone) throws Exception {
		final SHResponseJson[] reply = new SHResponseJson[1];
		final String before = server.lastSmsCode(phone);
		SHService.getSmsCode(phone, new SHResponseHandler());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String code = server.lastSmsCode(phone);
				return code != null && !code.equals(before);
			}
		});
		SHService.login(phone, server.lastSmsCode(phone), new SHResponseHandler() {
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
		JSONObject body = JSON.parseObject(reply[0].getBody());
		UserStatusManager.login(body.getString("token"), body.getObject("user", UserInfo.class));
	}

	/** Idles the main looper until the condition holds, at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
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
	protected void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Gives the device a GPS fix, as the host does. */
	protected void giveFix(double lat, double lng) {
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

	/** Writes a PNG of the activity's window under the build folder and returns its file. */
	protected File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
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
