/*
 * Checks core app classes against the shared test server: each test runs after AppTestBase's
 * set-up has pointed the app at the server and logged out. Tests that need a user log in through
 * loginAs. Broadcast checks record how many broadcasts exist before acting and then read only the
 * later ones through broadcastsSince. restart clears UserStatusManager's statics by reflection and
 * reruns JXCService's init, so only stored data can bring the login back. attrs builds compiled
 * layout XML in memory, so the custom views get an AttributeSet without a layout file.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.res.android.DataType;
import org.robolectric.res.android.ResourceTypes;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.welravik.carwashing.activity.MessageActivity;
import com.welravik.carwashing.activity.PriceActivity;
import com.welravik.carwashing.beans.AliPayResult;
import com.welravik.carwashing.beans.MessageInfo;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.service.JXCService;
import com.welravik.carwashing.util.BackgroundUtils;
import com.welravik.carwashing.util.PageBody;

/**
 * Rules of the app's own core classes that the jobs rest on: the Alipay result, a paged reply,
 * the login kept across a restart, the foreground broadcast and the logout on a stale login.
 */
public class CoreRulesTest extends AppTestBase {

	/**
	 * Robolectric keeps every broadcast the application sent, in order; starting at an index taken
	 * before the action limits the list to what the action caused. For example, from = 4 with 7
	 * recorded gives the actions of the fifth to seventh.
	 */
	private List<String> broadcastsSince(int from) {
		List<String> actions = new ArrayList<String>();
		List<Intent> all = shadowOf(app()).getBroadcastIntents();
		for (int i = from; i < all.size(); i++) {
			actions.add(all.get(i).getAction());
		}
		return actions;
	}

	@Test
	public void aliPayResultSplitsStatusResultAndMemo() {
		// The result field holds '=', quotes, '+' and '/' and must still come back whole; the
		// empty memo braces must give "", not null.
		AliPayResult paid = new AliPayResult("resultStatus={9000};memo={};result={partner=\"2088000000000000\""
				+ "&out_trade_no=\"201506010001\"&subject=\"上门洗车\"&total_fee=\"10.00\"&success=\"true\""
				+ "&sign_type=\"RSA\"&sign=\"a+b/c=\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("", paid.getMemo());
		assertTrue(paid.getResult().startsWith("partner=\"2088000000000000\"&out_trade_no"));
		assertTrue(paid.getResult().endsWith("&sign=\"a+b/c=\""));
		// A reply with a memo but empty result braces, which must give an empty result string.
		AliPayResult left = new AliPayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", left.getResultStatus());
		assertEquals("用户中途取消", left.getMemo());
		assertEquals("", left.getResult());
	}

	@Test
	public void pagedReplyParsesIntoPageBody() throws Exception {
		// The assertions read this as five messages on page two; the server's data has three such
		// pages.
		Reply handler = new Reply();
		SHService.getMessages(5, 2, handler);
		// The anonymous TypeReference subclass keeps the generic argument, so fastjson builds
		// MessageInfo items rather than plain JSON objects.
		PageBody<MessageInfo> page = JSON.parseObject(await(handler).getBody(),
				new TypeReference<PageBody<MessageInfo>>() {
				});
		assertEquals(5, page.getPageData().size());
		assertEquals("雨天服务提示", page.getPageData().get(0).getTitle());
		assertEquals(2, page.getPageInfo().getCurrentPageNum());
		assertEquals(3, page.getPageInfo().getTotalPageNum());
	}

	@Test
	public void loginSurvivesARestartAndLogoutToo() throws Exception {
		loginAs("13900060601");
		String token = UserStatusManager.getToken();
		restart();
		assertTrue(UserStatusManager.isLogin());
		assertEquals(token, UserStatusManager.getToken());
		assertEquals("13900060601", UserStatusManager.getUserInfo().getPhone());
		Reply handler = new Reply();
		SHService.getUserInfo(handler);
		// The token reloaded by restart must still be accepted by the server, not just sit in
		// memory.
		assertEquals("13900060601", JSON.parseObject(await(handler).getBody()).getString("phone"));
		UserStatusManager.logout();
		restart();
		assertFalse(UserStatusManager.isLogin());
		// getUserInfo still returns an object after logout, only without a phone, so this call
		// does not throw.
		assertEquals(null, UserStatusManager.getUserInfo().getPhone());
	}

	/**
	 * A new process: UserStatusManager's statics start unloaded, and JXCApp starts JXCService,
	 * which loads the stored user.
	 */
	private void restart() throws Exception {
		// All three fields are reset, so no in-memory state of the earlier process survives; the
		// checks that follow can pass only from what was stored.
		ReflectionHelpers.setStaticField(UserStatusManager.class, "token", null);
		ReflectionHelpers.setStaticField(UserStatusManager.class, "userInfo", null);
		ReflectionHelpers.setStaticField(UserStatusManager.class, "loaded", false);
		// create and then startCommand runs onStartCommand with the init action, as the system
		// would deliver the start.
		Robolectric.buildService(JXCService.class,
				new Intent(app(), JXCService.class).setAction(JXCService.ACTION_INIT_DATA_STORAGE)).create()
				.startCommand(0, 1);
	}

	@Test
	public void foregroundBroadcastOnlyOnReturnFromBackground() throws Exception {
		// The static tracker is cleared, so screens started by earlier tests in the same process
		// do not count here.
		ReflectionHelpers.setStaticField(BackgroundUtils.class, "instance", null);
		int from = shadowOf(app()).getBroadcastIntents().size();
		ActivityController<PriceActivity> first = Robolectric.buildActivity(PriceActivity.class).setup();
		ActivityController<MessageActivity> second = Robolectric.buildActivity(MessageActivity.class).setup();
		// With both screens stopped, the app is in the background; setting up and stopping screens
		// must not send the foreground broadcast.
		first.pause().stop();
		second.pause().stop();
		assertFalse(broadcastsSince(from).contains("APP_ENTER_FOREGROUND_BROADCAST"));
		// Trace: second returning from the background sends one broadcast; first resuming while
		// second is shown sends none; second stopping while first stays up sends none, so exactly
		// one is expected.
		second.start().resume();
		first.start().resume();
		second.pause().stop();
		List<String> sent = broadcastsSince(from);
		// retainAll keeps duplicates, so a second foreground broadcast would make the size 2.
		sent.retainAll(Collections.singleton("APP_ENTER_FOREGROUND_BROADCAST"));
		assertEquals(1, sent.size());
	}

	@Test
	public void staleLoginReplyBroadcastsLogout() throws Exception {
		loginAs("13900060701");
		int from = shadowOf(app()).getBroadcastIntents().size();
		Reply handler = new Reply();
		SHService.getUserInfo(handler);
		// While the login is valid the reply code is "0" and no broadcast goes out.
		assertEquals("0", await(handler).getCode());
		assertTrue(broadcastsSince(from).isEmpty());
		server.expireLogin("13900060701");
		handler = new Reply();
		SHService.getUserInfo(handler);
		// After the server drops the login, the same call gets code 994.
		assertEquals("994", await(handler).getCode());
		List<String> expected = new ArrayList<String>();
		expected.add("UPDATE_USERINFO_BROADCAST");
		expected.add("UPDATE_MAIN_UI_BROADCAST");
		expected.add("INVALID_LOGIN");
		// Only the first three broadcasts are compared, in this order; later ones may follow.
		// Fewer than three makes subList throw.
		assertEquals(expected, broadcastsSince(from).subList(0, 3));
	}

	/** One compiled layout element with unprefixed attributes (name, value, ...); "@id" is a reference. */
	private static android.util.AttributeSet attrs(String... nameValue) throws Exception {
		// Android's compiled XML is little-endian; 4096 bytes hold a few short attributes, and
		// more would overflow the buffer.
		final java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(4096).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		ResourceTypes.ResStringPool_header.Writer pool = new ResourceTypes.ResStringPool_header.Writer();
		// The element is named "v" and has no namespace, so the attributes are read by their bare
		// names.
		final ResourceTypes.ResXMLTree_attrExt.Writer start = new ResourceTypes.ResXMLTree_attrExt.Writer(buf, pool, null, "v");
		final ResourceTypes.ResXMLTree_endElementExt.Writer end = new ResourceTypes.ResXMLTree_endElementExt.Writer(buf, pool, null, "v");
		for (int i = 0; i < nameValue.length; i += 2) {
			String v = nameValue[i + 1];
			// For "@<id>" the raw string index is -1 and the data is the id, so attrs("textColor",
			// "@" + R.color.btn_blue) gives a reference to that color. A literal puts its pool
			// index in both places.
			boolean ref = v.startsWith("@");
			int raw = ref ? -1 : pool.string(v);
			start.attr(-1, pool.string(nameValue[i]), raw, new ResourceTypes.Res_value(
					(ref ? DataType.REFERENCE : DataType.STRING).code(), ref ? Integer.parseInt(v.substring(1)) : raw), nameValue[i]);
		}
		ResourceTypes.ResXMLTree_header.write(buf, pool, () -> {
			ResourceTypes.ResXMLTree_node.write(buf, 0x0102, start::write);
			ResourceTypes.ResXMLTree_node.write(buf, 0x0103, end::write);
		});
		// XmlBlock is a hidden framework class, so it is made by reflection; copyOf trims the
		// buffer to the bytes written.
		Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"),
				ReflectionHelpers.ClassParameter.from(byte[].class, java.util.Arrays.copyOf(buf.array(), buf.position())));
		android.content.res.XmlResourceParser parser = ReflectionHelpers.callInstanceMethod(block, "newParser");
		// The parser's first next() only reports the document start; the second lands on the
		// element, where its attributes can be read.
		parser.next();
		parser.next();
		return parser;
	}

	@Test
	public void ownViewsTakeTheirAttributesSelectionBadgesAndPages() throws Exception {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// an edit box with a literal hint, or with none, takes typed text and its text attribute
		com.welravik.carwashing.view.CanClearEditText edit = new com.welravik.carwashing.view.CanClearEditText(a,
				attrs("hint", "备用手机", "text", "139"));
		// A hint and text with no inputType leave the plain text input class.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT, edit.getEditText().getInputType());
		assertEquals("139", edit.getText());
		edit = new com.welravik.carwashing.view.CanClearEditText(a, attrs("inputType", "number"));
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, edit.getEditText().getInputType());

		// a button built in code, and one whose title color is a color resource
		com.welravik.carwashing.view.JXCButtonWithIcon button = new com.welravik.carwashing.view.JXCButtonWithIcon(a);
		// Built in code with no attributes, the title is white.
		assertEquals(0xFFFFFFFF, ((android.widget.TextView) button.findViewById(R.id.imagebutton_text)).getCurrentTextColor());
		button = new com.welravik.carwashing.view.JXCButtonWithIcon(a, attrs("textColor", "@" + R.color.btn_blue));
		assertEquals(0xFF1E88E5, ((android.widget.TextView) button.findViewById(R.id.imagebutton_text)).getCurrentTextColor());

		// the segment selects its default index; a hidden badge leaves the view
		com.welravik.carwashing.view.Segment segment = new com.welravik.carwashing.view.Segment(a, null);
		segment.setData(java.util.Arrays.asList("10元", "20元", "50元"), 1);
		assertEquals(1, segment.getSelectedIndex());
		// The checked radio id equals the index, so the segment gives its buttons ids by position;
		// index 1 is "20元".
		assertEquals(1, segment.getRadioGroup().getCheckedRadioButtonId());
		int views = segment.getChildCount();
		// Showing a badge adds one child view, and hiding it must remove that child again.
		segment.showFlag(2, R.drawable.btn_dark_red_bg);
		assertEquals(views + 1, segment.getChildCount());
		segment.hideFlag(2);
		assertEquals(views, segment.getChildCount());

		// each tap on the footer after a full page asks for the next page
		final List<Integer> asked = new ArrayList<Integer>();
		com.welravik.carwashing.widgets.MoreFooterListView list = new com.welravik.carwashing.widgets.MoreFooterListView(a,
				new com.welravik.carwashing.widgets.MoreFooterListView.LoadCallback() {
					public void loadFailure(String message) {
					}

					public void loadRequest(int pageNo) {
						asked.add(pageNo);
					}

					public void loadSuccess(int pageNo) {
					}
				});
		list.setAdapter(new android.widget.ArrayAdapter<String>(a, android.R.layout.simple_list_item_1));
		// clearListView resets the list's paging, so the first tap asks for page 1.
		list.clearListView(null);
		for (int page = 0; page < 2; page++) {
			list.showFooterMore();
			// The footer is the last position; a tap on it calls loadRequest with the next page
			// number.
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			// A full PAGE_SIZE page means more may exist, so the footer stays active; frame() lets
			// posted work run before the next round.
			list.loadSuccess(com.welravik.carwashing.widgets.MoreFooterListView.PAGE_SIZE);
			frame();
		}
		assertEquals(java.util.Arrays.asList(1, 2), asked);
	}

	@Test
	public void beansAndUtilsKeepTheirValues() throws Exception {
		// a count above ten thousand is shown; a voucher is found and removed in its list
		assertEquals("50000", com.welravik.carwashing.util.Utils.getNumberByplicy("50000"));
		com.welravik.carwashing.beans.CashInfo cash = new com.welravik.carwashing.beans.CashInfo();
		List<com.welravik.carwashing.beans.CashInfo> cashes = new ArrayList<com.welravik.carwashing.beans.CashInfo>();
		cashes.add(cash);
		assertEquals(0, cashes.indexOf(cash));
		// indexOf and remove must find the same instance in the list.
		assertTrue(cashes.remove(cash));
		// without a full IMEI one is made from the Wi-Fi address; after init the phone's own id is used
		assertEquals("000735882292056", com.welravik.carwashing.util.PhoneFunc.getIMEI(null, "00:11:22:33:44:55"));
		// Reading the device id needs READ_PHONE_STATE; init then takes the id set on the shadow
		// telephony manager.
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		com.welravik.carwashing.util.PhoneFunc.init(app());
		assertEquals("356938035643809", com.welravik.carwashing.util.PhoneFunc.getImei());
	}
}
