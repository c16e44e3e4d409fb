package com.welravik.carwashing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.UseLicense;

public class SmokeTest extends AppTestBase {
	@Test
	public void boots() throws Exception {
		ActivityController<UseLicense> lic = Robolectric.buildActivity(UseLicense.class).setup();
		lic.get().findViewById(R.id.btn_agree).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		giveFix(24.4798, 118.0894);
		settle(3000);
		screenshot(main, "smoke-home");
		assertTrue(true);
	}
}
