/*
 * Checks the server's own business rules over plain HTTP, without the Android app. Each test logs
 * in with its own phone number so that orders, balances and coupons do not mix. It then drives the
 * customer API under api/ and the washer side under worker/ and checks the replies. One server is
 * started before all tests and stopped after them, and every call reaches it through its base URL.
 * The helpers build on one another: api parses the envelope, ok asserts success and unwraps body,
 * refused asserts code "1" with a given message, and login, submit and finished make the users and
 * orders the tests need.
 */
package com.welravik.carwashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import carwashserver.Server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The server replacement's own rules the jobs rest on, over HTTP as the app and the washer app
 * talk to it: paging, washers nearest first, order states, what a payment covers, stale tokens,
 * the push relay.
 */
public class ServerRulesTest {
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 is passed; no port is fixed here, and every call reads the address back from
		// baseUrl().
		server = Server.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static String http(String method, String path, String token, String... kv) throws Exception {
		return AppTestBase.http(method, server.baseUrl() + path, token, kv);
	}

	/** The reply envelope of api/{method}. */
	private static JSONObject api(String token, String method, String... kv) throws Exception {
		// Every customer call is a POST. The key/value pairs go through AppTestBase.http with the
		// token, which is null for calls made before login.
		return JSON.parseObject(http("POST", "api/" + method, token, kv));
	}

	/** The payload of a successful call (fails the test on a refusal). */
	private static JSONObject ok(JSONObject reply) {
		// The whole reply is the failure message, so a refusal shows its code and msg. body is
		// itself a JSON string and is parsed a second time.
		assertTrue(reply.toJSONString(), reply.getBooleanValue("success"));
		return JSON.parseObject(reply.getString("body"));
	}

	private static void refused(JSONObject reply, String msg) {
		assertFalse(reply.getBooleanValue("success"));
		assertEquals("1", reply.getString("code"));
		assertEquals(msg, reply.getString("msg"));
	}

	private static JSONObject worker(String action, String orderId) throws Exception {
		// Washer actions carry no token, only the order id, and return the same envelope as api.
		return JSON.parseObject(http("POST", "worker/" + action, null, "orderId", orderId));
	}

	private static String login(String phone) throws Exception {
		ok(api(null, "getSmsCode", "phone", phone));
		// The code is read back from the server rather than from an SMS, so getSmsCode must come
		// first.
		return ok(api(null, "login", "phone", phone, "code", server.lastSmsCode(phone))).getString("token");
	}

	private static String submit(String token) throws Exception {
		// The point is the one getWorkers is asked about in washersNearestFirstWithinTheRadius.
		// The reply's id is the new order's id.
		return ok(api(token, "submitOrder", "type", "1", "carNo", "闽D12345", "lat", "24.4828", "lng", "118.0894",
				"address", "厦门市思明区")).getString("id");
	}

	/** An order of the token's user taken by a washer through to FINISH_WASHING (2500 fen). */
	private static String finished(String token) throws Exception {
		String id = submit(token);
		for (String step : AppTestBase.WASH_STEPS) {
			// Each step of AppTestBase.WASH_STEPS must succeed, in order, for the order to reach
			// FINISH_WASHING.
			assertTrue(step, worker(step, id).getBooleanValue("success"));
		}
		return id;
	}

	private static String state(String token, String orderId) throws Exception {
		return ok(api(token, "getOrderDetail", "orderId", orderId)).getString("state");
	}

	@Test
	public void pagingNewestFirstAndPastTheEnd() throws Exception {
		String token = login("13900060101");
		JSONObject info = ok(api(token, "getOrders", "pageSize", "2", "pageNo", "1", "orderStates", "", "payStates", ""))
				.getJSONObject("pageInfo");
		// A user with no orders has zero pages, not one empty page.
		assertEquals(0, info.getIntValue("totalPageNum"));
		String first = submit(token), second = submit(token), third = submit(token);
		JSONObject p1 = ok(api(token, "getOrders", "pageSize", "2", "pageNo", "1", "orderStates", "", "payStates", ""));
		// Orders come newest first, so the third order heads page 1. With 3 orders and pageSize 2,
		// totalPageNum is 2 (3/2 rounded up).
		assertEquals(third, p1.getJSONArray("pageData").getJSONObject(0).getString("id"));
		assertEquals(second, p1.getJSONArray("pageData").getJSONObject(1).getString("id"));
		assertEquals(2, p1.getJSONObject("pageInfo").getIntValue("totalPageNum"));
		assertEquals(3, p1.getJSONObject("pageInfo").getIntValue("totalCount"));
		JSONObject p2 = ok(api(token, "getOrders", "pageSize", "2", "pageNo", "2", "orderStates", "", "payStates", ""));
		assertEquals(1, p2.getJSONArray("pageData").size());
		assertEquals(first, p2.getJSONArray("pageData").getJSONObject(0).getString("id"));
		// Asking past the end is not an error: page 3 comes back empty, and currentPageNum echoes
		// the 3 asked for.
		JSONObject p3 = ok(api(token, "getOrders", "pageSize", "2", "pageNo", "3", "orderStates", "", "payStates", ""));
		assertEquals(0, p3.getJSONArray("pageData").size());
		assertEquals(3, p3.getJSONObject("pageInfo").getIntValue("currentPageNum"));
		ok(api(token, "cancelOrderDetail", "orderId", second));
		// States and pay states are comma lists that filter together. Only the cancelled second
		// order matches, because the other two are still WAIT.
		JSONObject cancelled = ok(api(token, "getOrders", "pageSize", "10", "pageNo", "1", "orderStates",
				"CANCEL,FINISH_WASHING", "payStates", "NOT_PAID"));
		assertEquals(1, cancelled.getJSONArray("pageData").size());
		assertEquals(second, cancelled.getJSONArray("pageData").getJSONObject(0).getString("id"));
	}

	@Test
	public void washersNearestFirstWithinTheRadius() throws Exception {
		// getWorkers needs no token. A radius of 4000 keeps three washers, nearest first.
		// Distances under a kilometre are shown in 米 (metres) and larger ones in 公里 (kilometres)
		// to one decimal, as in 334米 and 2.7公里.
		JSONArray ws = JSON.parseArray(api(null, "getWorkers", "lat", "24.4828", "lng", "118.0894", "radius", "4000")
				.getString("body"));
		assertEquals(3, ws.size());
		String[] ids = { "1", "5", "2" }, texts = { "334米", "2.7公里", "3.4公里" };
		for (int i = 0; i < 3; i++) {
			assertEquals(ids[i], ws.getJSONObject(i).getString("workerId"));
			assertEquals(texts[i], ws.getJSONObject(i).getString("distantDes"));
		}
	}

	@Test
	public void orderGoesThroughItsStatesAndEachChangeIsPushed() throws Exception {
		String token = login("13900060201");
		// The registered push client id is tied to the customer, so each state change of the
		// customer's orders is queued for push/poll.
		String cid = JSON.parseObject(http("GET", "push/register", null)).getString("clientId");
		ok(api(token, "updateClientId4Customer", "clientId", cid));
		String id = submit(token);
		assertEquals("WAIT", state(token, id));
		// A washer cannot start off on an order that nobody has accepted yet.
		refused(worker("startOff", id), "订单当前状态不能进行该操作");
		String[] states = { "DEAL", "START_OFF", "ARRIVED", "WASHING", "FINISH_WASHING" };
		for (int i = 0; i < AppTestBase.WASH_STEPS.length; i++) {
			JSONObject o = ok(worker(AppTestBase.WASH_STEPS[i], id));
			assertEquals(states[i], o.getString("state"));
			// At ARRIVED (i == 2) the customer can no longer cancel. finish is refused because
			// WASHING must come between.
			if (i == 2) {
				refused(api(token, "cancelOrderDetail", "orderId", id), "当前订单状态不能取消");
				refused(worker("finish", id), "订单当前状态不能进行该操作");
			}
		}
		JSONObject done = ok(api(token, "getOrderDetail", "orderId", id));
		// The finished order costs 2500 fen and records two after-wash pictures and washer 1.
		assertEquals(2500, done.getLongValue("amount"));
		assertEquals(2, done.getJSONArray("afterImgs").size());
		assertEquals("1", done.getJSONObject("worker").getString("id"));
		JSONArray pushed = JSON.parseArray(http("GET", "push/poll?clientId=" + cid, null));
		assertEquals(5, pushed.size());
		for (int i = 0; i < 5; i++) {
			assertEquals("ORDER_STATE", pushed.getJSONObject(i).getString("action"));
			assertEquals(states[i], pushed.getJSONObject(i).getJSONObject("order").getString("state"));
		}
		// A poll drains the queue: the five pushes, one per step, arrive once, and a second poll
		// is empty.
		assertEquals(0, JSON.parseArray(http("GET", "push/poll?clientId=" + cid, null)).size());
	}

	@Test
	public void cancelBeforeArrivalAndWaitConfirm() throws Exception {
		String token = login("13900060301");
		String waiting = submit(token);
		// Cancelling works while the order is WAIT and also after a washer has accepted it (DEAL).
		// A cancelled order refuses any further washer step.
		ok(api(token, "cancelOrderDetail", "orderId", waiting));
		assertEquals("CANCEL", state(token, waiting));
		String dealt = submit(token);
		ok(worker("accept", dealt));
		ok(api(token, "cancelOrderDetail", "orderId", dealt));
		assertEquals("CANCEL", state(token, dealt));
		refused(worker("startOff", dealt), "订单当前状态不能进行该操作");

		String unsure = submit(token);
		// noWasher moves the order to WAIT_CONFIRM, where washers cannot accept it until the
		// customer answers.
		assertEquals("WAIT_CONFIRM", ok(worker("noWasher", unsure)).getString("state"));
		refused(worker("accept", unsure), "订单当前状态不能接单");
		// STILL_WAIT puts the order back up for washers. A second answer is then refused because
		// the state has changed, and a washer can accept again.
		assertEquals("STILL_WAIT", ok(api(token, "continueWaitOrder", "orderId", unsure, "state", "STILL_WAIT"))
				.getString("state"));
		refused(api(token, "continueWaitOrder", "orderId", unsure, "state", "UN_DEAL"), "订单状态已改变");
		assertEquals("DEAL", ok(worker("accept", unsure)).getString("state"));
		String given = submit(token);
		ok(worker("noWasher", given));
		// UN_DEAL ends the order; accept is refused afterwards.
		assertEquals("UN_DEAL", ok(api(token, "continueWaitOrder", "orderId", given, "state", "UN_DEAL"))
				.getString("state"));
		refused(worker("accept", given), "订单当前状态不能接单");
		ok(worker("startOff", unsure));
		// Cancelling still works at START_OFF, before arrival.
		ok(api(token, "cancelOrderDetail", "orderId", unsure));
	}

	@Test
	public void paymentCoversTheOrderOrBecomesATrade() throws Exception {
		String token = login("13900060401");
		// The new user's first unused coupon is used in every payment below.
		String coupon = ok(api(token, "getCoupons", "pageSize", "10", "pageNo", "1", "status", "UNUSED"))
				.getJSONArray("pageData").getJSONObject(0).getString("id");
		String order = finished(token);
		// Balance 500 plus the coupon falls short of the 2500 order. Adding 1000 fen by Alipay
		// covers it, so the coupon counts for at least 1000 here.
		String short1500 = "[{\"payType\":\"BALANCE\",\"payAmount\":500},{\"payType\":\"COUPON\",\"couponId\":" + coupon
				+ "}]";
		refused(api(token, "orderPay", "orderId", order, "pays", short1500), "支付金额不足，请选择其他支付方式");
		JSONObject trade = ok(api(token, "orderPay", "orderId", order, "pays",
				short1500.replace("]", ",{\"payType\":\"ALIPAY\",\"payAmount\":1000}]")));
		// A payment with an Alipay part is not paid at once. It returns a trade for the Alipay
		// share only: 1000 fen, written as total_fee "10.00" yuan.
		assertFalse(trade.getBooleanValue("paid"));
		assertTrue(trade.getString("tradeJson"), trade.getString("tradeJson").contains("total_fee=\"10.00\""));
		JSONObject home = ok(api(token, "getUserHomeInfo"));
		// While the trade is open, the balance stays 5000, the coupon stays unused and the order
		// is still NOT_PAID.
		assertEquals(5000, home.getLongValue("total"));
		assertEquals(1, home.getIntValue("couponNum"));
		assertEquals("NOT_PAID", ok(api(token, "getOrderDetail", "orderId", order)).getString("payState"));

		// 5001 is one fen more than the 5000 balance, so it is refused as more than the user
		// holds.
		refused(api(token, "orderPay", "orderId", order, "pays", "[{\"payType\":\"BALANCE\",\"payAmount\":5001}]"),
				"余额不足");
		// Balance 1500 plus the coupon covers 2500 without Alipay. The order is paid at once with
		// no trade and two pay records, and the balance drops from 5000 to 3500.
		JSONObject paid = ok(api(token, "orderPay", "orderId", order, "pays", short1500.replace(":500", ":1500")));
		assertTrue(paid.getBooleanValue("paid"));
		assertNull(paid.get("tradeJson"));
		JSONObject detail = ok(api(token, "getOrderDetail", "orderId", order));
		assertEquals("PAID", detail.getString("payState"));
		assertEquals(2, detail.getJSONArray("pays").size());
		home = ok(api(token, "getUserHomeInfo"));
		assertEquals(3500, home.getLongValue("total"));
		assertEquals(0, home.getIntValue("couponNum"));
		// A paid order refuses a second payment.
		refused(api(token, "orderPay", "orderId", order, "pays", short1500.replace(":500", ":1500")), "订单已支付");

		String next = finished(token);
		// The coupon was used on the first order, so it is refused on the next one.
		refused(api(token, "orderPay", "orderId", next, "pays", short1500.replace(":500", ":1500")), "优惠券已使用");
	}

	@Test
	public void secondLoginMakesTheFirstTokenStale() throws Exception {
		String first = login("13900060501");
		ok(api(first, "getUserInfo"));
		String second = login("13900060501");
		// Logging in again on the same phone makes the first token stale. Its calls get code 994,
		// just as a call with no token does.
		JSONObject stale = api(first, "getUserInfo");
		assertEquals("994", stale.getString("code"));
		assertFalse(stale.getBooleanValue("success"));
		assertEquals("994", api(null, "getOrders", "pageSize", "10", "pageNo", "1").getString("code"));
		assertEquals("13900060501", ok(api(second, "getUserInfo")).getString("phone"));
		// getMessages still succeeds with the stale token, so not every call checks it.
		assertTrue(api(first, "getMessages", "pageSize", "10", "pageNo", "1").getBooleanValue("success"));
	}
}
