package com.welravik.carwashing;

/**
 * The app under Robolectric, which finds it by this name. The host calls onTerminate after each
 * test, which a device never does; JXCApp's exit() there would end the test JVM.
 */
public class TestJXCApp extends JXCApp {
	@Override
	public void onTerminate() {
	}
}
