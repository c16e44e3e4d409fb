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
		AliPayResult paid = new AliPayResult("resultStatus={9000};memo={};result={partner=\"2088000000000000\""
				+ "&out_trade_no=\"201506010001\"&subject=\"上门洗车\"&total_fee=\"10.00\"&success=\"true\""
				+ "&sign_type=\"RSA\"&sign=\"a+b/c=\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("", paid.getMemo());
		assertTrue(paid.getResult().startsWith("partner=\"2088000000000000\"&out_trade_no"));
		assertTrue(paid.getResult().endsWith("&sign=\"a+b/c=\""));
		AliPayResult left = new AliPayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", left.getResultStatus());
		assertEquals("用户中途取消", left.getMemo());
		assertEquals("", left.getResult());
	}

	@Test
	public void pagedReplyParsesIntoPageBody() throws Exception {
		Reply handler = new Reply();
		SHService.getMessages(5, 2, handler);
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
		assertEquals("13900060601", JSON.parseObject(await(handler).getBody()).getString("phone"));
		UserStatusManager.logout();
		restart();
		assertFalse(UserStatusManager.isLogin());
		assertEquals(null, UserStatusManager.getUserInfo().getPhone());
	}

	/**
	 * A new process: UserStatusManager's statics start unloaded, and JXCApp starts JXCService,
	 * which loads the stored user.
	 */
	private void restart() throws Exception {
		setStatic(UserStatusManager.class, "token", null);
		setStatic(UserStatusManager.class, "userInfo", null);
		setStatic(UserStatusManager.class, "loaded", false);
		Robolectric.buildService(JXCService.class,
				new Intent(app(), JXCService.class).setAction(JXCService.ACTION_INIT_DATA_STORAGE)).create()
				.startCommand(0, 1);
	}

	@Test
	public void foregroundBroadcastOnlyOnReturnFromBackground() throws Exception {
		setStatic(BackgroundUtils.class, "instance", null);
		int from = shadowOf(app()).getBroadcastIntents().size();
		ActivityController<PriceActivity> first = Robolectric.buildActivity(PriceActivity.class).setup();
		ActivityController<MessageActivity> second = Robolectric.buildActivity(MessageActivity.class).setup();
		first.pause().stop();
		second.pause().stop();
		assertFalse(broadcastsSince(from).contains("APP_ENTER_FOREGROUND_BROADCAST"));
		second.start().resume();
		first.start().resume();
		second.pause().stop();
		List<String> sent = broadcastsSince(from);
		sent.retainAll(Collections.singleton("APP_ENTER_FOREGROUND_BROADCAST"));
		assertEquals(1, sent.size());
	}

	@Test
	public void staleLoginReplyBroadcastsLogout() throws Exception {
		loginAs("13900060701");
		int from = shadowOf(app()).getBroadcastIntents().size();
		Reply handler = new Reply();
		SHService.getUserInfo(handler);
		assertEquals("0", await(handler).getCode());
		assertTrue(broadcastsSince(from).isEmpty());
		server.expireLogin("13900060701");
		handler = new Reply();
		SHService.getUserInfo(handler);
		assertEquals("994", await(handler).getCode());
		List<String> expected = new ArrayList<String>();
		expected.add("UPDATE_USERINFO_BROADCAST");
		expected.add("UPDATE_MAIN_UI_BROADCAST");
		expected.add("INVALID_LOGIN");
		assertEquals(expected, broadcastsSince(from).subList(0, 3));
	}
}
