/*
 * Tests login from two ways in and the home screen's reaction to order pushes. A test either
 * builds Login from the intent another screen queued or starts it directly. It then enters a phone
 * and an SMS code and checks toasts, login state and what home shows afterwards. The push test
 * first waits for the push ids to reach the client and the server. It then places an order,
 * advances it with washer steps and reads the dialogs and banner that each step raises.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.welravik.carwashing.activity.Login;
import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.activity.OrderDetailActivity;
import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.data.UserStatusManager;

/** Order pushes on home and login with phone and SMS code. */
public class LoginPushJobsTest extends AppTestBase {

	Login startedLogin() {
		// Builds Login from the intent most recently started toward it, so it carries whatever
		// extras the caller set.
		return Robolectric.buildActivity(Login.class, started(Login.class)).setup().get();
	}

	@Test
	public void loginFromCallWasherGoesOnAndRefreshesMenu() throws Exception {
		MainActivity main = homeAt(ZHONGSHAN_LAT, ZHONGSHAN_LNG, "中山路");
		main.findViewById(R.id.car_infor).performClick();
		Intent plate = new Intent();
		CarInfo car = new CarInfo();
		car.setName("闽D21201");
		plate.putExtra("selected_CarInfo", car);
		// Answers the plate picker's request with result code 100 and a chosen car, as the picker
		// screen would.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 100, plate);
		// Calling a washer needs a login, so this click opens Login. Logging in there carries the
		// call on.
		main.findViewById(R.id.call_for_me).performClick();
		Login login = startedLogin();
		screenshot(login, "login");
		logInOn(login, "13900021201");
		assertTrue(UserStatusManager.isLogin());
		// the call goes on once logged in: the confirm panel
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, main.findViewById(R.id.submit_ensure).getVisibility());
		assertEquals("闽D21201", text(main, R.id.tv_ensure_carNo));
		// the menu shows the phone
		assertEquals("13900021201", text(main.getWindow().getDecorView(), R.id.phoneNumber));
	}

	@Test
	public void loginRefusesBadPhoneEmptyOrWrongCode() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.edt_login_phone);
		EditText code = (EditText) login.findViewById(R.id.edt_login_code);
		// Ten digits is one short of a phone number, so the code request is refused at once and
		// the button stays enabled.
		phone.setText("1390002120");
		login.findViewById(R.id.btn_get_code).performClick();
		assertEquals(login.getString(R.string.login_phone_error), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.btn_get_code).isEnabled());

		phone.setText("13900021202");
		// A valid phone with an empty code is refused before any request goes out.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.login_code_empty), ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.btn_get_code).performClick();
		waitForToast(login.getString(R.string.login_code_sent));
		// Picks a code that differs from the one sent: 000000, or 111111 if the server happened to
		// send 000000.
		code.setText("000000".equals(server.lastSmsCode("13900021202")) ? "111111" : "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("验证码错误");
		assertFalse(UserStatusManager.isLogin());
		// A wrong code keeps Login open with its button usable for another try.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void washerStateChangesShowOnHome() throws Exception {
		final String phone = "13900021001";
		// The client id held before home starts is kept, so the wait below can tell a new one has
		// arrived.
		final String oldCid = UserStatusManager.getUserInfo().getCid();
		final MainActivity main = homeAt(ZHONGSHAN_LAT, ZHONGSHAN_LNG, "中山路");
		// the Getui stand-in's client id reaches the app
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String cid = UserStatusManager.getUserInfo().getCid();
				return cid != null && !cid.equals(oldCid);
			}
		});
		Login.start(main, null);
		logInOn(startedLogin(), phone);
		// the client id and, after login, the XG token reach the server
		waitForClientId(phone);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs slot 1 of this phone's stored push ids to be filled, which
				// happens only after the login above.
				return server.getStore().pushIds(phone)[1] != null;
			}
		});

		String id = placeOrder("1", "闽D21001", ZHONGSHAN_LAT, ZHONGSHAN_LNG, "中山路步行街").getId();

		washer(id, "accept");
		// The .+ in the pattern lets any washer name sit between the fixed words of the dialog.
		AlertDialog accepted = dialog("洗车员.+已接单");
		TextView banner = (TextView) main.findViewById(R.id.submitting_order);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("洗车员已接单", banner.getText().toString());
		screenshot(main, "accepted");
		screenshot(accepted, "accepted-dialog");
		accepted.dismiss();

		// The remaining four steps are sent together; only the dialog raised by the finish is
		// checked.
		washer(id, "startOff", "arrive", "startWash", "finish");
		AlertDialog finished = dialog(main.getString(R.string.car_wash_finishing));
		assertEquals("洗车员已洗完，请确认并支付", banner.getText().toString());
		screenshot(finished, "finished-dialog");
		finished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so the click's start of the order detail has run before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, started(OrderDetailActivity.class).getStringExtra("orderId"));
	}
}
