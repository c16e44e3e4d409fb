/*
 * Wraps each server endpoint as a static method that builds form parameters and posts them through
 * one shared asynchronous client. Each public method maps its arguments to named fields, turning
 * nulls into empty strings, numbers into decimal text and lists into comma-joined or JSON text,
 * then calls post. post reads the base address and the current token at call time, so a login,
 * logout or changed server property affects the next request without any setup. Replies go only to
 * the caller's handler; nothing is cached or retried here.
 */
package com.welravik.carwashing.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.welravik.carwashing.beans.OrderPay;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.List;

/**
 * The server API. Every call is a form POST to {base}api/{method}, with the logged-in user's
 * token in the "token" header, and hands the reply to its SHResponseHandler (on the looper of
 * the thread that created the handler).
 */
public class SHService {

	/**
	 * One client for the whole app, shared by every call; requests run asynchronously and this
	 * class keeps no other state.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";

	/**
	 * The server address, from the system property "carwashing.server", read at each call.
	 * Always ends with "/".
	 */
	public static String getBaseUrl() {
		// Read on each call rather than cached, so setting the property later redirects the
		// following requests.
		String url = System.getProperty("carwashing.server", DEFAULT_SERVER);
		// A property set to an empty string falls back to the default as well.
		if (TextUtils.isEmpty(url)) {
			url = DEFAULT_SERVER;
		}
		// Guarantees the trailing slash that post relies on: a value of host:8090 becomes
		// host:8090/, giving host:8090/api/login.
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		return url;
	}

	private static void post(String method, RequestParams params, SHResponseHandler handler) {
		// Left null when logged out, so the request goes without a token header rather than with
		// an empty one.
		Header[] headers = null;
		// getToken loads the stored login on first use and returns an empty string when logged
		// out.
		String token = UserStatusManager.getToken();
		if (!TextUtils.isEmpty(token)) {
			headers = new Header[] { new BasicHeader("token", token) };
		}
		// The first null is the Android context and the second the content type; the handler
		// receives the server's reply.
		client.post(null, getBaseUrl() + "api/" + method, headers, params, null, handler);
	}

	/**
	 * Maps null to an empty string so the named field always carries a string value.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Skips null entries and puts commas only between kept values: ["A", null, "B"] gives "A,B",
	 * and a null list, an empty list or only nulls give an empty string.
	 */
	private static String join(List<String> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (value == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * Both numbers go as decimal text with no range check, so zero or negative values reach the
	 * server unchanged.
	 */
	private static RequestParams pageParams(int pageSize, int pageNo) {
		RequestParams params = new RequestParams();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNo", String.valueOf(pageNo));
		return params;
	}

	// ---- login and user ----

	public static void getSmsCode(String phone, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", text(phone));
		post("getSmsCode", params, handler);
	}

	/**
	 * Payload {"token":"...","user":UserInfo}.
	 */
	public static void login(String phone, String code, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", text(phone));
		params.put("code", text(code));
		post("login", params, handler);
	}

	public static void getUserInfo(SHResponseHandler handler) {
		// No fields; the token header alone tells the server which user is asked for.
		post("getUserInfo", new RequestParams(), handler);
	}

	/**
	 * Payload Customer.
	 */
	public static void getUserHomeInfo(SHResponseHandler handler) {
		post("getUserHomeInfo", new RequestParams(), handler);
	}

	public static void saveBackupPhone(String phone, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", text(phone));
		post("saveBackupPhone", params, handler);
	}

	public static void saveCommenCarNO(String carNo, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("carNo", text(carNo));
		post("saveCommenCarNO", params, handler);
	}

	public static void updateClientId4Customer(String clientId, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("clientId", text(clientId));
		post("updateClientId4Customer", params, handler);
	}

	public static void updateXgClientId(String xgToken, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("xgToken", text(xgToken));
		post("updateXgClientId", params, handler);
	}

	/**
	 * Payload NewAppInfo.
	 */
	public static void getLatestVersion(SHResponseHandler handler) {
		post("getLatestVersion", new RequestParams(), handler);
	}

	// ---- washers ----

	/**
	 * Payload [DriverInfo] within radius metres of point, nearest first.
	 */
	public static void getWorkers(LatLng point, int radius, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		// point is dereferenced here, so a null point throws before any request is made;
		// coordinates go as String.valueOf text, so 30.5 is sent as "30.5".
		params.put("lat", String.valueOf(point.latitude));
		params.put("lng", String.valueOf(point.longitude));
		params.put("radius", String.valueOf(radius));
		post("getWorkers", params, handler);
	}

	/**
	 * Payload PageBody&lt;EvaluateInfo&gt;.
	 */
	public static void getgetEvaluateInfoFlow(int pageSize, int pageNo, String workerId,
			SHResponseHandler handler) {
		RequestParams params = pageParams(pageSize, pageNo);
		params.put("workerId", text(workerId));
		// The method name is sent exactly as written and must match the server's endpoint name.
		post("getgetEvaluateInfoFlow", params, handler);
	}

	// ---- orders ----

	/**
	 * Payload OrderDetailInfo.
	 */
	public static void submitOrder(String type, String carNo, double lat, double lng,
			String address, SHResponseHandler handler) {
		// Shares orderParams with submitAssignOrder so both send the same five fields.
		post("submitOrder", orderParams(type, carNo, lat, lng, address), handler);
	}

	/**
	 * Payload OrderDetailInfo.
	 */
	public static void submitAssignOrder(String workerId, String type, String carNo,
			double lat, double lng, String address, SHResponseHandler handler) {
		RequestParams params = orderParams(type, carNo, lat, lng, address);
		// Adds workerId to the same five order fields; everything else matches submitOrder.
		params.put("workerId", text(workerId));
		post("submitAssignOrder", params, handler);
	}

	private static RequestParams orderParams(String type, String carNo, double lat, double lng,
			String address) {
		RequestParams params = new RequestParams();
		params.put("type", text(type));
		params.put("carNo", text(carNo));
		// Doubles go through String.valueOf, so a small value such as 0.0001 is sent in Java's
		// exponent form "1.0E-4".
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		params.put("address", text(address));
		return params;
	}

	/**
	 * state is "STILL_WAIT" or "UN_DEAL". Payload OrderDetailInfo.
	 */
	public static void continueWaitOrder(String orderId, String state, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", text(orderId));
		// state goes as given; nothing here checks that it is one of the two documented values.
		params.put("state", text(state));
		post("continueWaitOrder", params, handler);
	}

	public static void cancelOrderDetail(String orderId, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", text(orderId));
		post("cancelOrderDetail", params, handler);
	}

	/**
	 * Payload OrderDetailInfo.
	 */
	public static void getOrderDetail(String orderId, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", text(orderId));
		post("getOrderDetail", params, handler);
	}

	/**
	 * The states go comma-joined; an empty list means all. Payload PageBody&lt;OrderDetailInfo&gt;.
	 */
	public static void getOrders(int pageSize, int pageNo, List<String> orderStates,
			List<String> payStates, SHResponseHandler handler) {
		RequestParams params = pageParams(pageSize, pageNo);
		// A null list is sent the same way as an empty one, as an empty field.
		params.put("orderStates", join(orderStates));
		params.put("payStates", join(payStates));
		post("getOrders", params, handler);
	}

	public static void giveComment(String orderId, String star, String content,
			SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", text(orderId));
		// star is passed as text, so the caller formats the rating; no range is checked here.
		params.put("star", text(star));
		params.put("content", text(content));
		post("giveComment", params, handler);
	}

	/**
	 * Payload [PriceInfo].
	 */
	public static void getProduct(int pageSize, int pageNo, SHResponseHandler handler) {
		post("getProduct", pageParams(pageSize, pageNo), handler);
	}

	// ---- payments ----

	/**
	 * pays goes as the JSON text of the list. Payload Trade.
	 */
	public static void orderPay(String orderId, List<OrderPay> pays, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("orderId", text(orderId));
		// A null list is sent as "[]"; otherwise fastjson writes each OrderPay from its getters,
		// so the server gets payType, payAmount in fen and couponId for each part.
		params.put("pays", pays == null ? "[]" : JSON.toJSONString(pays));
		post("orderPay", params, handler);
	}

	/**
	 * Recharge of amount fen. Payload Trade.
	 */
	public static void tradSubsimt(int amount, String payType, String desc,
			SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		// amount is an int in fen, sent as decimal text with no check for zero or negative values.
		params.put("amount", String.valueOf(amount));
		params.put("payType", text(payType));
		params.put("desc", text(desc));
		post("tradSubsimt", params, handler);
	}

	/**
	 * Payload {"id":"couponOrderId"}.
	 */
	public static void giveCoupons(int unit, int qty, String mobile, String msg,
			SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		// unit and qty go as decimal text; the id in the reply is what tradeForCouponSubsimt takes
		// as couponOrderId.
		params.put("unit", String.valueOf(unit));
		params.put("qty", String.valueOf(qty));
		params.put("mobile", text(mobile));
		params.put("msg", text(msg));
		post("giveCoupons", params, handler);
	}

	/**
	 * Payload Trade.
	 */
	public static void tradeForCouponSubsimt(int amount, String payType, String couponOrderId,
			String name, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Same fields as tradSubsimt plus the coupon order id and a name; desc is not sent here.
		params.put("amount", String.valueOf(amount));
		params.put("payType", text(payType));
		params.put("couponOrderId", text(couponOrderId));
		params.put("name", text(name));
		post("tradeForCouponSubsimt", params, handler);
	}

	// ---- wallet, messages, promotions ----

	/**
	 * status is "UNUSED" or "USED". Payload PageBody&lt;CouponInfo&gt;.
	 */
	public static void getCoupons(int pageSize, int pageNo, String status,
			SHResponseHandler handler) {
		RequestParams params = pageParams(pageSize, pageNo);
		params.put("status", text(status));
		post("getCoupons", params, handler);
	}

	public static void addCoupons(String couponNo, SHResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("couponNo", text(couponNo));
		post("addCoupons", params, handler);
	}

	/**
	 * Payload PageBody&lt;Balance&gt;.
	 */
	public static void getBalanceFlow(int pageSize, int pageNo, SHResponseHandler handler) {
		// The paged calls share pageParams, so they all send pageSize and pageNo the same way.
		post("getBalanceFlow", pageParams(pageSize, pageNo), handler);
	}

	/**
	 * Payload PageBody&lt;MessageInfo&gt;.
	 */
	public static void getMessages(int pageSize, int pageNo, SHResponseHandler handler) {
		post("getMessages", pageParams(pageSize, pageNo), handler);
	}

	/**
	 * Payload PageBody&lt;SurperiseInfo&gt;.
	 */
	public static void getSurperise(int pageSize, int pageNo, SHResponseHandler handler) {
		post("getSurperise", pageParams(pageSize, pageNo), handler);
	}
}
