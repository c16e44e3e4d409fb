/*
 * Opens each screen reachable from the side menu with Robolectric, lets it load from the test
 * server, and checks rows, texts, started intents and toasts. A screen is built from the intent
 * its caller queued whenever there is one, so its extras match a real launch. Edit screens pause
 * the caller, run the child and hand its result back before resume. Saves are confirmed by reading
 * the user back through SHService.getUserInfo. The last test points the server property at a
 * closed port so pulls fail, and restores it in finally.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.activity.Account;
import com.welravik.carwashing.activity.AddCouponActivity;
import com.welravik.carwashing.activity.CashActivity;
import com.welravik.carwashing.activity.CouponActivity;
import com.welravik.carwashing.activity.EditCarInfo;
import com.welravik.carwashing.activity.EditPhone;
import com.welravik.carwashing.activity.EditTextActivity;
import com.welravik.carwashing.activity.JXCWebView;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.MessageActivity;
import com.welravik.carwashing.activity.MessageDetailActivity;
import com.welravik.carwashing.activity.MoreActivity;
import com.welravik.carwashing.activity.PriceActivity;
import com.welravik.carwashing.activity.SurpriseActivity;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.view.CanClearEditText;

/** The screens the side menu opens, run against the server replacement. */
public class MenuScreensJobsTest extends AppTestBase {

	/** Starts a screen with the plain intent the side menu (or the calling screen) uses. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// A null intent becomes an explicit intent for the class; setup brings the screen up to
		// resumed.
		return Robolectric.buildActivity(cls, intent != null ? intent : new Intent(app(), cls)).setup();
	}

	private static PullToRefreshListView list(Activity a) {
		// All the paged screens here share the lv_addresses id for their list.
		return (PullToRefreshListView) a.findViewById(R.id.lv_addresses);
	}

	/** Taps row n (from 0) of a pull-to-refresh list: its list position counts the header row. */
	private void tapRow(Activity a, int n) {
		ListView lv = list(a).getRefreshableView();
		// A frame is let pass first, so the list has laid out the children to click.
		frame();
		// For n = 0 the list position is 1. The child index subtracts the first visible position,
		// so the right view is passed even when the list has scrolled.
		lv.performItemClick(lv.getChildAt(n + 1 - lv.getFirstVisiblePosition()), n + 1, n + 1);
	}

	private UserInfo serverUser() throws Exception {
		Reply r = new Reply();
		// Fetches the user as the server holds it now, not the app's cached UserInfo, and parses
		// the body with fastjson.
		SHService.getUserInfo(r);
		return JSON.parseObject(await(r).getBody(), UserInfo.class);
	}

	// ------------------------------------------------------------------ price list

	@Test
	public void priceListShowsTheServersPrices() throws Exception {
		PriceActivity a = open(PriceActivity.class, null).get();
		waitRows(list(a), 4);
		frame();
		screenshot(a, "menu-price");
		assertEquals("价目表", text(a, R.id.title));
		// Child 1 is the first data row, because child 0 is the pull-to-refresh header.
		View row = list(a).getRefreshableView().getChildAt(1);
		assertEquals("标准洗车", text(row, R.id.name));
		assertEquals("25元/次", text(row, R.id.price));
	}

	// ------------------------------------------------------------------ coupons

	@Test
	public void couponsListedByTabAndOneAddedByNumber() throws Exception {
		loginAs("13900050001");
		CouponActivity coupons = open(CouponActivity.class, null).get();
		waitRows(list(coupons), 1);
		screenshot(coupons, "menu-coupons");

		coupons.findViewById(R.id.btnRight).performClick();
		// The add screen is built from the intent btnRight queued.
		AddCouponActivity add = open(AddCouponActivity.class, started(AddCouponActivity.class)).get();
		((EditText) add.findViewById(R.id.etCoupon)).setText(" XC20150605 ");
		// The number is padded with spaces, yet it is accepted, so the screen trims its input
		// before sending.
		add.findViewById(R.id.addCoupon).performClick();
		// Adding finishes the screen, and the toast then confirms the add.
		waitFinishing(add);
		assertEquals("洗车券添加成功", ShadowToast.getTextOfLatestToast());

		// Pulling down reloads the list, which now has the new coupon: two rows in all.
		pull(list(coupons), false);
		waitRows(list(coupons), 2);

		// The used tab is empty for this new user, shown both by the no-data view and by zero
		// rows.
		coupons.findViewById(R.id.used_coupon).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return coupons.findViewById(R.id.view_no_data).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, rows(list(coupons)));
		coupons.findViewById(R.id.unused_coupon).performClick();
		waitRows(list(coupons), 2);
	}

	@Test
	public void addCouponRefusesEmptyUnknownAndClaimedNumbers() throws Exception {
		loginAs("13900050002");
		AddCouponActivity add = open(AddCouponActivity.class, null).get();
		EditText number = (EditText) add.findViewById(R.id.etCoupon);
		number.setText("   ");
		// Blank input is refused at once, before any request goes out.
		add.findViewById(R.id.addCoupon).performClick();
		assertEquals("请输入券号", ShadowToast.getTextOfLatestToast());

		number.setText("XC00000000");
		add.findViewById(R.id.addCoupon).performClick();
		waitForToast("优惠券号码不存在");
		assertFalse(add.isFinishing());

		// a number is claimable once in the whole run: claimed here, a second claim is refused
		number.setText("XC20150604");
		add.findViewById(R.id.addCoupon).performClick();
		waitFinishing(add);
		// A fresh screen is opened, since the first one finished after its successful add.
		add = open(AddCouponActivity.class, null).get();
		((EditText) add.findViewById(R.id.etCoupon)).setText("XC20150604");
		add.findViewById(R.id.addCoupon).performClick();
		waitForToast("该优惠券已被领取");
		assertFalse(add.isFinishing());
	}

	// ------------------------------------------------------------------ cash

	@Test
	public void cashShowsTotalsAndFlowsFromTheMenu() throws Exception {
		loginAs("13900050003");
		final MainActivity main = open(MainActivity.class, null).get();
		// The menu lives in a fragment in menu_frame, so its views are looked up through that
		// fragment's view.
		final View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.findViewById(R.id.myCash).getVisibility() == View.VISIBLE
						&& text(menu, R.id.myCash).endsWith("￥50");
			}
		});
		settle(1000); // the menu's getUserHomeInfo reply lands in the cached UserInfo
		menu.findViewById(R.id.myCash).performClick();
		// waitForStarted polls until the menu click has queued the cash screen's intent.
		CashActivity cash = open(CashActivity.class, waitForStarted(CashActivity.class)).get();
		waitRows(list(cash), 1);
		frame();
		screenshot(cash, "menu-cash");
		assertEquals("50元", text(cash, R.id.total_money));
		assertEquals("现金：50元", text(cash, R.id.cash));
		assertEquals("赠送：50元", text(cash, R.id.give));
		// Child 1 is the first record row, below the header.
		View row = list(cash).getRefreshableView().getChildAt(1);
		assertEquals("+50", text(row, R.id.cash));
	}

	// ------------------------------------------------------------------ promotions

	@Test
	public void promotionsOpenTheirPage() throws Exception {
		loginAs("13900050004");
		SurpriseActivity a = open(SurpriseActivity.class, null).get();
		waitRows(list(a), 4);
		frame();
		screenshot(a, "menu-surprise");
		tapRow(a, 0);
		Intent next = started(JXCWebView.class);
		// The promotion's url is built on the server's base url, and the web screen loads exactly
		// that url.
		assertEquals(SHService.getBaseUrl() + "page/promo4.html", next.getStringExtra("url"));
		JXCWebView web = open(JXCWebView.class, next).get();
		assertEquals("活动详情", text(web, R.id.title));
		WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.web_view_container)).getChildAt(0);
		assertEquals(SHService.getBaseUrl() + "page/promo4.html", shadowOf(view).getLastLoadedUrl());
		// Back, forward and refresh on a page with no history must leave the screen open.
		web.findViewById(R.id.btn_back).performClick();
		web.findViewById(R.id.btn_forward).performClick();
		web.findViewById(R.id.btn_refresh).performClick();
		assertFalse(web.isFinishing());
	}

	// ------------------------------------------------------------------ messages

	@Test
	public void messagesPageAndOpenOne() throws Exception {
		loginAs("13900050005");
		MessageActivity a = open(MessageActivity.class, null).get();
		// Ten rows make one page of messages.
		waitRows(list(a), 10);
		frame();
		screenshot(a, "menu-messages");
		tapRow(a, 0);
		// The detail screen is built from the intent the row click queued, so it shows that
		// message's fields.
		Intent next = shadowOf(a).getNextStartedActivity();
		MessageDetailActivity detail = open(MessageDetailActivity.class, next).get();
		assertEquals("端午节服务时间调整", text(detail, R.id.descripe));
		assertEquals("2015-06-18 09:00:00", text(detail, R.id.time));
		assertTrue(text(detail, R.id.content).startsWith("端午节期间"));
	}

	@Test
	public void pullingUpAppendsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
		loginAs("13900050006");
		MessageActivity a = open(MessageActivity.class, null).get();
		waitRows(list(a), 10);
		// true pulls up for the next page: 10 + 2 = 12 rows. A second pull-up adds nothing, so the
		// count stays 12, and a pull-down drops back to the first page of 10.
		pull(list(a), true);
		waitRows(list(a), 12);
		pull(list(a), true);
		settle(500);
		assertEquals(12, rows(list(a)));
		pull(list(a), false);
		waitRows(list(a), 10);
	}

	// ------------------------------------------------------------------ more

	@Test
	public void moreOpensPagesChecksVersionAndCallsService() throws Exception {
		MoreActivity a = open(MoreActivity.class, null).get();
		ListView lv = (ListView) a.findViewById(R.id.lv_addresses);
		frame();
		screenshot(a, "menu-more");
		// The More list is fixed at five rows, with no header.
		assertEquals(5, lv.getCount());
		// only the version row shows the app's version, on recycled rows too
		assertEquals("", text(lv.getChildAt(0), R.id.version));
		assertEquals("1.0", text(lv.getChildAt(1), R.id.version));

		// Row 4 opens the about page in JXCWebView with its url.
		lv.performItemClick(lv.getChildAt(4), 4, 4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("http://wap.carwash.example/?mod=about&id=17", next.getStringExtra("url"));
		JXCWebView web = open(JXCWebView.class, next).get();
		assertEquals("关于我们", text(web, R.id.title));
		// a page with a title but no url: its toolbar buttons do nothing
		JXCWebView empty = open(JXCWebView.class, new Intent(next).putExtra("url", "")).get();
		empty.findViewById(R.id.btn_back).performClick();
		empty.findViewById(R.id.btn_forward).performClick();
		empty.findViewById(R.id.btn_refresh).performClick();
		assertFalse(empty.isFinishing());

		// Row 1 is the version row; the server reports the same version, so only a toast appears.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		waitForToast("已是最新版本");

		// Row 2 dials the service number.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, next.getAction());
		assertEquals("tel:0000-0000000", next.getDataString());
	}

	@Test
	public void versionCheckOffersANewerVersion() throws Exception {
		MoreActivity a = open(MoreActivity.class, null).get();
		ListView lv = (ListView) a.findViewById(R.id.lv_addresses);
		frame();
		// The server's latest version is raised only for this check and reset in finally, so later
		// tests see 1.0 again.
		server.setLatestVersion("2.0");
		try {
			lv.performItemClick(lv.getChildAt(1), 1, 1);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null
							&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
				}
			});
		} finally {
			server.setLatestVersion("1.0");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
		// Accepting the offer opens the new apk's url with ACTION_VIEW.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		frame();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("carwashing-2.0.apk"));
	}

	// ------------------------------------------------------------------ account

	@Test
	public void accountSavesBackupPhoneAndPlateThenLogsOut() throws Exception {
		loginAs("13900050007");
		ActivityController<Account> ctl = open(Account.class, null);
		final Account account = ctl.get();
		assertEquals("13900050007", text(account, R.id.tv_phone));

		// backup phone through EditPhone
		account.findViewById(R.id.view_backup_phone_container).performClick();
		Intent next = shadowOf(account).getNextStartedActivityForResult().intent;
		// The caller is paused while the child runs and resumed after its result, so the redraw on
		// resume shows the saved values.
		ctl.pause();
		EditPhone phone = open(EditPhone.class, next).get();
		((CanClearEditText) phone.findViewById(R.id.edt_input)).getEditText().setText("13900050077");
		phone.findViewById(R.id.btnRight).performClick();
		waitFinishing(phone);
		// The result is RESULT_CANCELED with no data, so the new backup phone shown after resume
		// must come from what EditPhone saved.
		shadowOf(account).receiveResult(next, Activity.RESULT_CANCELED, null);
		ctl.resume();
		assertEquals("13900050077", text(account, R.id.tv_backup_phone));

		// common plate through EditCarInfo
		account.findViewById(R.id.view_common_address_container).performClick();
		next = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(EditCarInfo.class.getName(), next.getComponent().getClassName());
		ctl.pause();
		EditCarInfo car = open(EditCarInfo.class, next).get();
		((EditText) car.findViewById(R.id.car_infor_input)).setText("闽D50007");
		car.findViewById(R.id.btn_Right).performClick();
		// returnResult hands EditCarInfo's result back to Account.
		returnResult(account, next, car);
		ctl.resume();
		assertEquals("闽D50007", text(account, R.id.tv_common_address));
		// The plate reaches the server later than the screen shows it, so it is polled; the backup
		// phone is then read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "闽D50007".equals(serverUser().getCommonCarNO());
			}
		});
		assertEquals("13900050077", serverUser().getBackupPhone());
		frame();
		screenshot(account, "menu-account");

		// Logging out clears the login and finishes Account.
		account.findViewById(R.id.btn_logout).performClick();
		assertFalse(UserStatusManager.isLogin());
		assertTrue(account.isFinishing());
	}

	@Test
	public void editTextSavesThePlateFromItsOwnStart() throws Exception {
		loginAs("13900050008");
		ActivityController<Account> ctl = open(Account.class, null);
		Account account = ctl.get();
		// as Account.gotoEditCommonAddress starts it
		EditTextActivity.startEditText(account, "常用车牌", "请输入常用车牌",
				UserStatusManager.getUserInfo().getCommonCarNO(), true, false, true, 2);
		// startEditText starts the screen for a result, so its intent is taken from the for-result
		// queue.
		Intent next = shadowOf(account).getNextStartedActivityForResult().intent;
		ctl.pause();
		EditTextActivity edit = open(EditTextActivity.class, next).get();
		// a pasted plate with line breaks keeps only its line
		((EditText) edit.findViewById(R.id.edt_input)).setText("闽D50008\n\n");
		assertEquals("闽D50008", text(edit, R.id.edt_input));
		((EditText) edit.findViewById(R.id.edt_input)).setText("闽D50008");
		// Saving finishes the edit screen; its result goes back to Account before resume.
		edit.findViewById(R.id.btnRight).performClick();
		waitFinishing(edit);
		returnResult(account, next, edit);
		ctl.resume();
		assertEquals("闽D50008", text(account, R.id.tv_common_address));
		assertEquals("闽D50008", serverUser().getCommonCarNO());
	}

	// ------------------------------------------------------------------ every paged list

	@Test
	public void aFailedPullEndsTheRefreshOnEveryPagedScreen() throws Exception {
		loginAs("13900050009");
		// A finished order supplies the worker, id and comment state that the worker-detail screen
		// needs.
		com.welravik.carwashing.beans.OrderDetailInfo o = order(finishedOrder("6").getId());
		Intent washer = driverIntent(workers().get(0), "闽D50009");
		// Nine screens are checked. The two washer screens use driver_listView, and the others use
		// lv_addresses.
		failedPullEnds(PriceActivity.class, null, R.id.lv_addresses);
		failedPullEnds(CashActivity.class, null, R.id.lv_addresses);
		failedPullEnds(MessageActivity.class, null, R.id.lv_addresses);
		failedPullEnds(CouponActivity.class, null, R.id.lv_addresses);
		failedPullEnds(SurpriseActivity.class, null, R.id.lv_addresses);
		failedPullEnds(com.welravik.carwashing.activity.OrderListActivity.class, null, R.id.lv_addresses);
		failedPullEnds(com.welravik.carwashing.activity.SelectCouponActivity.class, null, R.id.lv_addresses);
		failedPullEnds(com.welravik.carwashing.activity.DriverDetails.class, washer, R.id.driver_listView);
		failedPullEnds(com.welravik.carwashing.activity.WorkerDetailsFromOrderDetail.class, new Intent().putExtra(
				"info", o.getWorker()).putExtra("orderId", o.getId()).putExtra("commentState", o.getCommentState()),
				R.id.driver_listView);
	}

	/** With the server unreachable a pull shows the network error and ends, so a second pull goes out too. */
	private void failedPullEnds(Class<? extends Activity> cls, Intent intent, int listId) throws Exception {
		// setClass points a given intent at the screen under test; with no intent, open builds
		// one.
		PullToRefreshListView list = (PullToRefreshListView) open(cls, intent == null ? null : intent.setClass(app(), cls))
				.get().findViewById(listId);
		// Settling first lets the screen's first load finish before the server address is broken.
		settle(500);
		// Requests now go to port 1 on localhost and fail to connect. finally restores the real
		// address for later tests.
		System.setProperty("carwashing.server", "http://127.0.0.1:1/");
		try {
			for (int n = 1; n <= 2; n++) {
				// The toast count is taken before each pull, so only a toast raised by this pull
				// is counted.
				final int toasts = ShadowToast.shownToastCount();
				pull(list, false);
				try {
					waitFor(new Callable<Boolean>() {
						public Boolean call() {
							return ShadowToast.shownToastCount() > toasts;
						}
					});
				} catch (AssertionError e) {
					// A timeout is rethrown naming the screen and the pull number, so a failure
					// shows which screen stopped answering.
					throw new AssertionError(cls.getSimpleName() + ": pull " + n + " sent nothing");
				}
				assertEquals(app().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
			}
		} finally {
			System.setProperty("carwashing.server", server.baseUrl());
		}
	}
}
