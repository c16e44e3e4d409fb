package com.welravik.carwashing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.welravik.carwashing.adapter.DriverListAdapter;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.data.SHService;

/**
 * Starts the app under Robolectric, its host here, against the running server replacement at the
 * setting carwashing.server (README: start the server first). It boots JXCApp and the launcher
 * activity and does the host's part only: it runs the services the app starts, gives a location
 * fix and idles the main looper until the home screen shows its washers. If the service agreement
 * shows (first launch) it presses 同意 as the user would. Then it writes a PNG of the screen under
 * the build folder and prints a line of what it shows. Not a test: its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		checkServer();
		Application app = RuntimeEnvironment.getApplication();
		runStartedServices(app);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		View agree = screen.findViewById(R.id.btn_agree);
		if (agree != null && !screen.isFinishing()) {
			AppTestBase.settle(500);
			say("the service agreement shows on this first launch; pressing "
					+ ((TextView) agree).getText() + " as the user");
			agree.performClick();
		}
		while (screen.isFinishing()) {
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				throw new AssertionError("the app closed without opening another screen");
			}
			screen = open(next);
		}
		runStartedServices(app);

		AppTestBase.giveFix(AppTestBase.EXPO_LAT, AppTestBase.EXPO_LNG);
		say("gave a GPS fix at " + AppTestBase.EXPO_LAT + ", " + AppTestBase.EXPO_LNG);
		DriverListAdapter washers = AppTestBase.drivers(screen);
		TextView address = (TextView) screen.findViewById(R.id.location_information);
		long end = System.currentTimeMillis() + 20000;
		while ((washers.getCount() == 0 || address.getText().length() == 0) && System.currentTimeMillis() < end) {
			AppTestBase.settle(50);
		}
		// the markers come as the washers' photos arrive
		AppTestBase.settle(2000);
		runStartedServices(app);

		File png = AppTestBase.screenshot(screen, "start-app");
		StringBuilder line = new StringBuilder();
		line.append(screen.getClass().getSimpleName()).append(" shows ")
				.append(((TextView) screen.findViewById(R.id.head_cneter_text)).getText())
				.append(": wash address \"").append(address.getText()).append("\", ")
				.append(washers.getCount()).append(" washers nearby");
		if (washers.getCount() > 0) {
			DriverInfo first = washers.getItem(0);
			line.append(" (nearest ").append(first.getRealName()).append(' ').append(first.getEmployeeNo())
					.append(", ").append(first.getStateDesc()).append(", ").append(first.getDistantDes()).append(')');
		}
		line.append("; picture ").append(png.getPath());
		say(line.toString());
		if (washers.getCount() == 0) {
			throw new AssertionError("the home screen shows no washers");
		}
	}

	private static void checkServer() {
		String base = SHService.getBaseUrl();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "api/getLatestVersion").openConnection();
			c.setRequestMethod("POST");
			c.setConnectTimeout(3000);
			c.getInputStream().close();
		} catch (Exception e) {
			throw new AssertionError("no server at " + base + " (" + e + "); start it first, see README");
		}
		say("server at " + base);
	}

	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		AppTestBase.settle(200);
		return activity;
	}

	/** Runs each service the app has started, as the system would. */
	private static void runStartedServices(Application app) throws Exception {
		Intent intent;
		int id = 1;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, id++);
			say("ran service " + type.getSimpleName() + " (" + intent.getAction() + ")");
		}
	}

	private static void say(String s) {
		System.out.println("StartApp: " + s);
	}
}
