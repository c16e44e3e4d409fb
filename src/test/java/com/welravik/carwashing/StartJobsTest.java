/*
 * Drives the app's start-up under Robolectric against the test server from AppTestBase. It covers
 * the data service started at launch, the update check and side menu on the home screen, and the
 * reload of user info when the app comes back to the foreground. It also covers the first-launch
 * agreement and leaving the app by pressing back. Tests that reach exit() run with
 * ExitCountingApp, so the process survives and the call is counted.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.PriceActivity;
import com.welravik.carwashing.activity.SampleListFragment;
import com.welravik.carwashing.activity.UseLicense;
import com.welravik.carwashing.data.ApplicationStatusManager;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.service.JXCService;
import com.welravik.carwashing.util.BackgroundUtils;

/** Start, the service agreement and leaving by pressing back twice. */
public class StartJobsTest extends AppTestBase {

	/** The app under Robolectric, except that exit() (which ends the process) is only counted. */
	public static class ExitCountingApp extends TestJXCApp {
		/**
		 * Number of exit() calls. Robolectric builds a new application for each test, so this
		 * starts at 0.
		 */
		int exits;

		@Override
		public void exit() {
			exits++;
		}
	}

	@Test
	public void startRunsServiceAndOpensHomeWithMenuAndUpdateCheck() throws Exception {
		// The launch has already started JXCService with ACTION_INIT_DATA_STORAGE. The test runs
		// it as the system would and waits until it stops itself.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(JXCService.ACTION_INIT_DATA_STORAGE, service.getAction());
		final ServiceController<JXCService> sc = Robolectric.buildService(JXCService.class, service)
				.create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(sc.get()).isStoppedBySelf();
			}
		});
		// The server reports 9.9, so the home screen finds a newer version and shows the 发现新版本
		// (new version found) dialog. finally puts 1.0 back so that later tests see no update.
		server.setLatestVersion("9.9");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本", shadowOf(update).getTitle().toString());
			assertTrue(shadowOf(update).getMessage().toString().contains("9.9"));
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof SampleListFragment);
			main.showMenu();
			assertTrue(main.getSlidingMenu().isMenuShowing());
			assertTrue(main.findViewById(R.id.hotline).isShown());
		} finally {
			server.setLatestVersion("1.0");
		}
	}

	@Test
	public void backToForegroundReloadsUserInfo() throws Exception {
		resetBackgroundUtils();
		loginAs("13900010101");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// the same customer saves a plate elsewhere while the app is in the background
		Reply saved = new Reply();
		// The plate is saved while home is still in front, and the reply is awaited only after
		// pause and stop. The local user info must therefore still lack the plate.
		SHService.saveCommenCarNO("闽D10101", saved);
		home.pause().stop();
		assertTrue(await(saved).isSuccess());
		assertNull(UserStatusManager.getUserInfo().getCommonCarNO());
		// Coming back from stopped counts as returning to the foreground, which fetches the user
		// info again and brings in the plate.
		home.restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "闽D10101".equals(UserStatusManager.getUserInfo().getCommonCarNO());
			}
		});
	}

	@Test
	public void firstStartAndMovingBetweenScreensAreNoReturnToForeground() throws Exception {
		resetBackgroundUtils();
		// A one-element array, so the anonymous receiver can count.
		final int[] broadcasts = new int[1];
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("APP_ENTER_FOREGROUND_BROADCAST"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<PriceActivity> price = Robolectric.buildActivity(PriceActivity.class).create().start();
		// Price starts before home stops, and home restarts before price stops. A screen is
		// therefore started at every step, and no foreground broadcast is sent.
		home.pause().stop();
		price.resume().pause();
		home.restart().resume();
		price.stop().destroy();
		settle(200);
		assertEquals(0, broadcasts[0]);
		// Only now does home stop with no other screen started. Its restart is a return to the
		// foreground and sends one broadcast, which settle gives time to arrive.
		home.pause().stop();
		home.restart();
		settle(200);
		assertEquals(1, broadcasts[0]);
	}

	@Test
	public void firstLaunchShowsAgreementAndAgreeOpensHome() throws Exception {
		ApplicationStatusManager.setAppIsFirstLaunch(true);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// With the first-launch flag set, the launcher activity is UseLicense.
		assertEquals(UseLicense.class.getName(), launch.getComponent().getClassName());
		UseLicense lic = Robolectric.buildActivity(UseLicense.class, launch).setup().get();
		lic.findViewById(R.id.btn_agree).performClick();
		// Agreeing finishes the agreement, opens MainActivity and clears the first-launch flag.
		assertTrue(lic.isFinishing());
		started(MainActivity.class);
		assertFalse(ApplicationStatusManager.getAppIsFirstLaunch());

		// a later launch goes straight home
		UseLicense again = Robolectric.buildActivity(UseLicense.class, launch).setup().get();
		// A later launch finishes at once, without laying out the agreement button.
		assertTrue(again.isFinishing());
		assertNull(again.findViewById(R.id.btn_agree));
		started(MainActivity.class);
	}

	@Test
	public void refusingTheAgreementCloses() throws Exception {
		ApplicationStatusManager.setAppIsFirstLaunch(true);
		UseLicense lic = Robolectric.buildActivity(UseLicense.class).setup().get();
		lic.findViewById(R.id.btn_refuse).performClick();
		assertTrue(lic.isFinishing());
		// Refusing opens no screen and keeps the flag set, so the agreement shows again on the
		// next launch.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(ApplicationStatusManager.getAppIsFirstLaunch());
	}

	@Test
	@Config(application = ExitCountingApp.class)
	public void backTwiceLeavesTheApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pressBack(main);
		// The first back only shows the 再按一次退出程序 (press again to exit) toast. The second back
		// calls exit().
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ExitCountingApp) app()).exits);
		pressBack(main);
		assertEquals(1, ((ExitCountingApp) app()).exits);
	}

	@Test
	@Config(application = ExitCountingApp.class)
	public void backWithTheMenuOpenClosesTheMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.head_TitleMainMenuBtn).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		pressBack(main);
		// With the menu open, back only closes the menu: there is no toast and no exit.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(0, ((ExitCountingApp) app()).exits);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** The back key as the device sends it: down, then up. */
	private void pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** BackgroundUtils counts started screens in a static singleton; earlier tests leave some started. */
	private void resetBackgroundUtils() throws Exception {
		ReflectionHelpers.setStaticField(BackgroundUtils.class, "instance", null);
	}
}
