/*
 * Stand-in (replacement) for the app's back-end server: its state and rules. Customers, logins,
 * washers, orders, payments, coupons, balance flows, comments and push queues live in
 * memory; the starting data comes from data.json beside this file. Every answer is computed from
 * this state. Refusals are thrown as Store.Refusal and turned into the reply envelope by Server.
 */
package carwashserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Store {

	/** A refused call: code "1" (rule) or "994" (login needed / stale token). */
	public static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;

		public Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}

		public Refusal(String msg) {
			this("1", msg);
		}
	}

	static class Customer {
		String phone, backupPhone, commonCarNO, cid, xgToken;
		long balance, present;
	}

	static class Washer {
		long id;
		String realName, employeeNo, mobile, star, state, photo, jobTime;
		double lat, lng;
		int orderCounter;
	}

	static class Order {
		long id;
		String orderNo, phone, state, payState, createTime, addr, carNo;
		double lat, lng;
		long amount;
		boolean commented;
		Long workerId;
		JSONArray pays = new JSONArray();
		List<String> beforeImgs = new ArrayList<String>(), afterImgs = new ArrayList<String>();
	}

	static class Coupon {
		long id;
		String no, title, createTime, description, background, status, owner;
		long amount;
	}

	static class Trade {
		String tradeNo, payType, desc;
		long amount;
	}

	static class GiftOrder {
		long id;
		String payer;
		long unit;
		int qty;
	}

	private final JSONObject data;
	private final String base;
	private final Random random = new Random();
	private final Map<String, Customer> customers = new HashMap<String, Customer>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> phone
	private final Map<String, String> pendingCodes = new HashMap<String, String>();
	private final Map<String, String> sentCodes = new HashMap<String, String>();
	private final Map<Long, Washer> washers = new LinkedHashMap<Long, Washer>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
	private final List<Coupon> coupons = new ArrayList<Coupon>();
	private final Map<String, JSONObject> claimable = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> flows = new ArrayList<JSONObject>();
	private final Map<Long, GiftOrder> giftOrders = new HashMap<Long, GiftOrder>();
	private final Map<String, List<JSONObject>> pushQueues = new HashMap<String, List<JSONObject>>();
	private String latestVersion;
	private long nextId = 1000, nextTn = 1;

	public Store(JSONObject data, String base) {
		this.data = data;
		this.base = base;
		latestVersion = data.getJSONObject("version").getString("androidVersion");
		JSONArray ws = data.getJSONArray("washers");
		for (int i = 0; i < ws.size(); i++) {
			JSONObject j = ws.getJSONObject(i);
			Washer w = new Washer();
			w.id = j.getLongValue("id");
			w.realName = j.getString("realName");
			w.employeeNo = j.getString("employeeNo");
			w.mobile = j.getString("mobile");
			w.star = j.getString("star");
			w.state = j.getString("state");
			w.photo = j.getString("photo");
			w.jobTime = j.getString("jobTime");
			w.lat = j.getDoubleValue("lat");
			w.lng = j.getDoubleValue("lng");
			w.orderCounter = j.getIntValue("orderCounter");
			washers.put(w.id, w);
		}
		List<JSONObject> seeds = new ArrayList<JSONObject>();
		JSONArray cs = data.getJSONArray("comments");
		for (int i = 0; i < cs.size(); i++) {
			seeds.add(cs.getJSONObject(i));
		}
		Collections.sort(seeds, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getString("time").compareTo(b.getString("time"));
			}
		});
		for (JSONObject s : seeds) {
			addComment(null, s.getLongValue("workerId"), s.getString("phone"), s.getIntValue("star"),
					s.getString("content"), s.getString("time"));
		}
		JSONArray cc = data.getJSONArray("claimableCoupons");
		for (int i = 0; i < cc.size(); i++) {
			claimable.put(cc.getJSONObject(i).getString("no"), cc.getJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- helpers

	private long newId() {
		return ++nextId;
	}

	/** The time to the second (yyyyMMddHHmmss) and the next serial number, zero-padded to width digits. */
	private String serial(int width) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%0" + width + "d", nextTn++);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	String img(String name) {
		return name == null ? null : name.startsWith("http") ? name : base + "img/" + name + ".png";
	}

	static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void checkPhone(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new Refusal("请输入正确的手机号码");
		}
	}

	static String mask(String phone) {
		return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	static long num(String v, String what) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			throw new Refusal(what + "错误");
		}
	}

	static double dbl(String v, String what) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			throw new Refusal(what + "错误");
		}
	}

	/** PageBody: pageNo from 1; a page past the end is empty; totalPageNum = ceil(count / pageSize). */
	static JSONObject page(List<?> all, String pageSize, String pageNo) {
		int size = pageSize == null || pageSize.length() == 0 ? 10 : (int) num(pageSize, "pageSize");
		int no = pageNo == null || pageNo.length() == 0 ? 1 : (int) num(pageNo, "pageNo");
		if (size < 1 || no < 1) {
			throw new Refusal("分页参数错误");
		}
		JSONArray rows = new JSONArray();
		for (int i = (no - 1) * size; i < all.size() && i < no * size; i++) {
			rows.add(all.get(i));
		}
		JSONObject info = new JSONObject(true);
		info.put("currentPageNum", no);
		info.put("totalPageNum", (all.size() + size - 1) / size);
		info.put("pageSize", size);
		info.put("totalCount", all.size());
		JSONObject p = new JSONObject(true);
		p.put("pageData", rows);
		p.put("pageInfo", info);
		return p;
	}

	// ---------------------------------------------------------------- customers and login

	public synchronized void sendSmsCode(String phone) {
		checkPhone(phone);
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(phone, code);
		sentCodes.put(phone, code);
		// No text message is sent in this stub. The six-digit code is only printed to standard
		// output and kept in memory, where login checks it and lastSmsCode hands it back, so no
		// phone ever receives it.
		System.out.println("SMS code for " + phone + ": " + code);
	}

	public synchronized String lastSmsCode(String phone) {
		return sentCodes.get(phone);
	}

	/** The Getui client id and the XG token the app last sent for a phone (null when unknown). */
	public synchronized String[] pushIds(String phone) {
		Customer c = customers.get(phone);
		return c == null ? new String[2] : new String[] { c.cid, c.xgToken };
	}

	/** A new login of a phone makes its earlier token stale. */
	public synchronized JSONObject login(String phone, String code) {
		checkPhone(phone);
		if (code == null || !code.equals(pendingCodes.get(phone))) {
			throw new Refusal("验证码错误");
		}
		pendingCodes.remove(phone);
		Customer c = customers.get(phone);
		if (c == null) {
			c = newCustomer(phone);
		}
		expireLogin(phone);
		String token = md5(phone + System.nanoTime() + random.nextLong());
		tokens.put(token, phone);
		JSONObject r = new JSONObject(true);
		r.put("token", token);
		r.put("user", userInfo(c));
		return r;
	}

	private Customer newCustomer(String phone) {
		Customer c = new Customer();
		c.phone = phone;
		customers.put(phone, c);
		JSONObject nc = data.getJSONObject("newCustomer");
		long present = nc.getLongValue("present");
		if (present > 0) {
			c.present = present;
			c.balance = present;
			addFlow(phone, "DEPOSIT", present);
		}
		JSONArray cs = nc.getJSONArray("coupons");
		for (int i = 0; cs != null && i < cs.size(); i++) {
			JSONObject j = cs.getJSONObject(i);
			addCoupon(phone, null, j.getString("title"), j.getLongValue("amount"), j.getString("description"),
					data.getString("couponBackground"));
		}
		return c;
	}

	public synchronized void expireLogin(String phone) {
		tokens.values().removeAll(Collections.singleton(phone));
	}

	/** The customer of a token; no token or a stale one is refused with 994. */
	public synchronized Customer customer(String token) {
		String phone = token == null ? null : tokens.get(token);
		if (phone == null) {
			throw new Refusal("994", "登录已失效，请重新登录");
		}
		return customers.get(phone);
	}

	private int unusedCoupons(String phone) {
		int n = 0;
		for (Coupon cp : coupons) {
			if (cp.owner.equals(phone) && "UNUSED".equals(cp.status)) {
				n++;
			}
		}
		return n;
	}

	public synchronized JSONObject userInfo(Customer c) {
		JSONObject u = new JSONObject(true);
		u.put("phone", c.phone);
		u.put("name", "");
		u.put("sex", 0);
		u.put("balance", String.valueOf(c.balance));
		u.put("total", String.valueOf(c.balance));
		u.put("present", String.valueOf(c.present));
		u.put("couponNO", String.valueOf(unusedCoupons(c.phone)));
		u.put("backupPhone", c.backupPhone);
		u.put("commonCarNO", c.commonCarNO);
		u.put("cid", c.cid);
		return u;
	}

	public synchronized JSONObject homeInfo(Customer c) {
		JSONObject r = new JSONObject(true);
		r.put("total", c.balance);
		r.put("couponNum", unusedCoupons(c.phone));
		r.put("present", c.present);
		return r;
	}

	public synchronized void saveBackupPhone(Customer c, String phone) {
		checkPhone(phone);
		c.backupPhone = phone;
	}

	public synchronized void saveCarNo(Customer c, String carNo) {
		if (carNo == null || carNo.trim().length() == 0) {
			throw new Refusal("请输入车牌号");
		}
		c.commonCarNO = carNo.trim();
	}

	public synchronized void saveClientId(Customer c, String cid, boolean xg) {
		if (cid == null || cid.length() == 0) {
			throw new Refusal("clientId不能为空");
		}
		if (xg) {
			c.xgToken = cid;
		} else {
			c.cid = cid;
		}
	}

	// ---------------------------------------------------------------- washers and comments

	private static final String[] WASHER_STATES = { "ONLINE", "空闲", "WORKING", "工作中", "OFFLINE", "离线" };

	static String stateDesc(String state) {
		for (int i = 0; i < WASHER_STATES.length; i += 2) {
			if (WASHER_STATES[i].equals(state)) {
				return WASHER_STATES[i + 1];
			}
		}
		return state;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "米" : String.format(Locale.US, "%.1f公里", m / 1000);
	}

	/** The washer's star: the mean of its comments, or the data file's value when it has none. */
	private String star(Washer w) {
		int n = 0, sum = 0;
		for (JSONObject c : comments) {
			if (c.getLongValue("workerId") == w.id) {
				n++;
				sum += c.getIntValue("star");
			}
		}
		return n == 0 ? w.star : String.format(Locale.US, "%.1f", sum / (double) n);
	}

	public synchronized JSONArray workers(String lat, String lng, String radius) {
		final double la = dbl(lat, "纬度"), ln = dbl(lng, "经度"), r = dbl(radius, "半径");
		List<Washer> near = new ArrayList<Washer>();
		for (Washer w : washers.values()) {
			if (distance(la, ln, w.lat, w.lng) <= r) {
				near.add(w);
			}
		}
		Collections.sort(near, new Comparator<Washer>() {
			public int compare(Washer a, Washer b) {
				return Double.compare(distance(la, ln, a.lat, a.lng), distance(la, ln, b.lat, b.lng));
			}
		});
		JSONArray out = new JSONArray();
		for (Washer w : near) {
			JSONObject d = new JSONObject(true);
			d.put("workerId", String.valueOf(w.id));
			d.put("realName", w.realName);
			d.put("employeeNo", w.employeeNo);
			d.put("headIcon", img(w.photo));
			d.put("star", star(w));
			d.put("state", w.state);
			d.put("stateDesc", stateDesc(w.state));
			d.put("distantDes", distanceText(distance(la, ln, w.lat, w.lng)));
			d.put("orderCounter", w.orderCounter);
			d.put("lat", String.valueOf(w.lat));
			d.put("lng", String.valueOf(w.lng));
			d.put("jobTime", w.jobTime);
			out.add(d);
		}
		return out;
	}

	private JSONObject workerJson(Washer w) {
		JSONObject d = new JSONObject(true);
		d.put("id", w.id);
		d.put("realName", w.realName);
		d.put("employeeNo", w.employeeNo);
		d.put("mobile", w.mobile);
		d.put("star", star(w));
		d.put("headIcon", img(w.photo));
		d.put("state", w.state);
		d.put("jobTime", w.jobTime);
		d.put("orderCounter", w.orderCounter);
		return d;
	}

	private Washer washer(String workerId) {
		Washer w = workerId == null ? null : washers.get(num(workerId, "洗车员编号"));
		if (w == null) {
			throw new Refusal("洗车员不存在");
		}
		return w;
	}

	private void addComment(Long orderId, long workerId, String phone, int star, String content, String time) {
		JSONObject c = new JSONObject(true);
		c.put("id", String.valueOf(newId()));
		c.put("orderId", orderId == null ? null : String.valueOf(orderId));
		c.put("workerId", String.valueOf(workerId));
		c.put("customerPhone", mask(phone));
		c.put("star", String.valueOf(star));
		c.put("content", content);
		c.put("commentTime", time);
		comments.add(c);
	}

	public synchronized JSONObject comments(String workerId, String pageSize, String pageNo) {
		Washer w = washer(workerId);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).getLongValue("workerId") == w.id) {
				mine.add(comments.get(i));
			}
		}
		return page(mine, pageSize, pageNo);
	}

	// ---------------------------------------------------------------- orders

	private JSONObject priceOf(String type) {
		JSONArray ps = data.getJSONArray("prices");
		for (int i = 0; i < ps.size(); i++) {
			if (ps.getJSONObject(i).getString("type").equals(type)) {
				return ps.getJSONObject(i);
			}
		}
		throw new Refusal("未知的洗车类型");
	}

	JSONObject orderJson(Order o) {
		JSONObject j = new JSONObject(true);
		j.put("id", String.valueOf(o.id));
		j.put("orderNo", o.orderNo);
		j.put("state", o.state);
		j.put("payState", o.payState);
		j.put("createTime", o.createTime);
		j.put("amount", o.amount);
		j.put("addr", o.addr);
		j.put("carLicenseNo", o.carNo);
		j.put("commentState", o.commented ? "1" : "0");
		j.put("lat", String.valueOf(o.lat));
		j.put("lng", String.valueOf(o.lng));
		j.put("pays", o.pays);
		j.put("beforeImgs", o.beforeImgs);
		j.put("afterImgs", o.afterImgs);
		j.put("worker", o.workerId == null ? null : workerJson(washers.get(o.workerId)));
		return j;
	}

	private boolean anyWasherOnline() {
		for (Washer w : washers.values()) {
			if ("ONLINE".equals(w.state)) {
				return true;
			}
		}
		return false;
	}

	public synchronized JSONObject submitOrder(Customer c, String workerId, String type, String carNo, String lat,
			String lng, String addr) {
		if (carNo == null || carNo.trim().length() == 0) {
			throw new Refusal("请输入车牌号");
		}
		if (addr == null || addr.trim().length() == 0) {
			throw new Refusal("请选择洗车地址");
		}
		Order o = new Order();
		o.lat = dbl(lat, "纬度");
		o.lng = dbl(lng, "经度");
		o.amount = priceOf(type == null || type.length() == 0 ? "1" : type).getLongValue("price");
		if (workerId != null) {
			Washer w = washer(workerId);
			if (!"ONLINE".equals(w.state)) {
				throw new Refusal("该洗车员当前不能接单");
			}
			o.workerId = w.id;
			o.state = "WAIT";
		} else {
			o.state = anyWasherOnline() ? "WAIT" : "WAIT_CONFIRM";
		}
		o.id = newId();
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.id;
		o.phone = c.phone;
		o.payState = "NOT_PAID";
		o.createTime = now();
		o.addr = addr.trim();
		o.carNo = carNo.trim();
		orders.put(o.id, o);
		return orderJson(o);
	}

	private Order order(String orderId, Customer c) {
		Order o = orderId == null ? null : orders.get(num(orderId, "订单号"));
		if (o == null || (c != null && !o.phone.equals(c.phone))) {
			throw new Refusal("订单不存在");
		}
		return o;
	}

	private static boolean in(String v, String... all) {
		for (String a : all) {
			if (a.equals(v)) {
				return true;
			}
		}
		return false;
	}

	public synchronized JSONObject continueWait(Customer c, String orderId, String state) {
		Order o = order(orderId, c);
		if (!in(state, "STILL_WAIT", "UN_DEAL")) {
			throw new Refusal("参数错误");
		}
		if (!"WAIT_CONFIRM".equals(o.state)) {
			throw new Refusal("订单状态已改变");
		}
		o.state = state;
		return orderJson(o);
	}

	public synchronized void cancel(Customer c, String orderId) {
		Order o = order(orderId, c);
		if (!in(o.state, "WAIT", "STILL_WAIT", "WAIT_CONFIRM", "DEAL", "START_OFF") || "PAID".equals(o.payState)) {
			throw new Refusal("当前订单状态不能取消");
		}
		if (in(o.state, "DEAL", "START_OFF")) {
			washers.get(o.workerId).state = "ONLINE";
		}
		o.state = "CANCEL";
		push(o, "CANCEL_ORDER", "订单已取消");
	}

	public synchronized JSONObject detail(Customer c, String orderId) {
		return orderJson(order(orderId, c));
	}

	private static List<String> list(String csv) {
		List<String> l = new ArrayList<String>();
		if (csv != null) {
			for (String s : csv.split(",")) {
				if (s.trim().length() > 0) {
					l.add(s.trim());
				}
			}
		}
		return l;
	}

	public synchronized JSONObject orders(Customer c, String pageSize, String pageNo, String orderStates,
			String payStates) {
		List<String> os = list(orderStates), ps = list(payStates);
		List<JSONObject> mine = new ArrayList<JSONObject>();
		List<Order> all = new ArrayList<Order>(orders.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Order o = all.get(i);
			if (o.phone.equals(c.phone) && (os.isEmpty() || os.contains(o.state))
					&& (ps.isEmpty() || ps.contains(o.payState))) {
				mine.add(orderJson(o));
			}
		}
		return page(mine, pageSize, pageNo);
	}

	public synchronized void comment(Customer c, String orderId, String star, String content) {
		Order o = order(orderId, c);
		if (!"PAID".equals(o.payState)) {
			throw new Refusal("订单支付后才能评价");
		}
		if (o.commented) {
			throw new Refusal("该订单已评价");
		}
		int s;
		try {
			s = (int) Math.round(Double.parseDouble(star));
		} catch (Exception e) {
			s = 0;
		}
		if (s < 1 || s > 5) {
			throw new Refusal("请选择评分");
		}
		o.commented = true;
		addComment(o.id, o.workerId, c.phone, s, content == null ? "" : content, now());
	}

	// ---------------------------------------------------------------- washer's side and push relay

	private static final String[][] STEPS = { { "startOff", "DEAL", "START_OFF", "洗车员已出发" },
			{ "arrive", "START_OFF", "ARRIVED", "洗车员已到达" }, { "startWash", "ARRIVED", "WASHING", "洗车员正在洗车" },
			{ "finish", "WASHING", "FINISH_WASHING", "洗车员已洗完，请确认并支付" },
			{ "noWasher", "WAIT,STILL_WAIT", "WAIT_CONFIRM", "很抱歉，暂无空闲洗车员" } };

	/** The washer app's actions on an order; each change is pushed to the customer. */
	public synchronized JSONObject workerAction(String action, Map<String, String> p) {
		Order o = order(p.get("orderId"), null);
		if ("accept".equals(action)) {
			if (!in(o.state, "WAIT", "STILL_WAIT")) {
				throw new Refusal("订单当前状态不能接单");
			}
			Washer w = null;
			if (p.get("workerId") != null && p.get("workerId").length() > 0) {
				w = washer(p.get("workerId"));
				if (o.workerId != null && o.workerId != w.id) {
					throw new Refusal("该订单已指派给其他洗车员");
				}
			} else if (o.workerId != null) {
				w = washers.get(o.workerId);
			} else {
				for (Washer x : washers.values()) {
					if ("ONLINE".equals(x.state) && (w == null
							|| distance(o.lat, o.lng, x.lat, x.lng) < distance(o.lat, o.lng, w.lat, w.lng))) {
						w = x;
					}
				}
				if (w == null) {
					throw new Refusal("没有空闲的洗车员");
				}
			}
			if (!"ONLINE".equals(w.state)) {
				throw new Refusal("该洗车员当前不空闲");
			}
			w.state = "WORKING";
			o.workerId = w.id;
			o.state = "DEAL";
			push(o, "ORDER_STATE", "洗车员" + w.realName + "已接单");
			return orderJson(o);
		}
		for (String[] s : STEPS) {
			if (s[0].equals(action)) {
				if (!in(o.state, s[1].split(","))) {
					throw new Refusal("订单当前状态不能进行该操作");
				}
				o.state = s[2];
				if ("noWasher".equals(action)) {
					o.workerId = null;
				}
				if ("finish".equals(action)) {
					o.beforeImgs = photos(p.get("beforeImgs"), o.id, "before");
					o.afterImgs = photos(p.get("afterImgs"), o.id, "after");
					Washer w = washers.get(o.workerId);
					w.state = "ONLINE";
					w.orderCounter++;
				}
				push(o, "ORDER_STATE", s[3]);
				return orderJson(o);
			}
		}
		throw new Refusal("未知操作");
	}

	private List<String> photos(String csv, long orderId, String when) {
		List<String> names = list(csv);
		if (names.isEmpty()) {
			names.add("wash_" + orderId + "_" + when + "_1");
			names.add("wash_" + orderId + "_" + when + "_2");
		}
		List<String> urls = new ArrayList<String>();
		for (String n : names) {
			urls.add(img(n));
		}
		return urls;
	}

	private void push(Order o, String action, String content) {
		String cid = customers.get(o.phone).cid;
		JSONObject m = new JSONObject(true);
		m.put("action", action);
		m.put("content", content);
		m.put("order", orderJson(o));
		System.out.println("push to " + (cid == null ? "(no client id, dropped)" : cid) + ": " + action + " "
				+ content);
		if (cid != null) {
			// Getui does not deliver anything in this stub. Each message is appended to an
			// in-memory queue keyed by the client id and handed over only when pushPoll is called,
			// which then empties that queue. A customer who never saved a client id gets no
			// message at all.
			queue(cid).add(m);
		}
	}

	private List<JSONObject> queue(String cid) {
		List<JSONObject> q = pushQueues.get(cid);
		if (q == null) {
			q = new ArrayList<JSONObject>();
			pushQueues.put(cid, q);
		}
		return q;
	}

	public synchronized JSONObject pushRegister() {
		// Getui assigns client ids itself. This stub instead makes one locally from the first 20
		// hex characters of an MD5 hash, and registers an empty queue under it so that pushPoll
		// answers for it.
		String cid = md5("cid" + System.nanoTime() + random.nextLong()).substring(0, 20);
		queue(cid);
		JSONObject r = new JSONObject();
		r.put("clientId", cid);
		return r;
	}

	public synchronized JSONArray pushPoll(String cid) {
		JSONArray out = new JSONArray();
		if (cid != null && pushQueues.containsKey(cid)) {
			out.addAll(pushQueues.get(cid));
			pushQueues.get(cid).clear();
		}
		return out;
	}

	// ---------------------------------------------------------------- money

	public synchronized JSONArray prices(String pageSize, String pageNo) {
		JSONArray ps = data.getJSONArray("prices");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < ps.size(); i++) {
			JSONObject j = ps.getJSONObject(i);
			JSONObject p = new JSONObject(true);
			p.put("name", j.getString("name"));
			p.put("description", j.getString("description"));
			long fen = j.getLongValue("price");
			p.put("priceDesc", (fen % 100 == 0 ? String.valueOf(fen / 100) : yuan(fen)) + "元/次");
			all.add(p);
		}
		return page(all, pageSize, pageNo).getJSONArray("pageData");
	}

	private void addFlow(String phone, String type, long amount) {
		JSONObject f = new JSONObject(true);
		f.put("id", String.valueOf(newId()));
		f.put("phone", phone);
		f.put("flowType", type);
		f.put("createTime", now());
		f.put("flowAmount", String.valueOf(amount));
		flows.add(f);
	}

	private Coupon addCoupon(String owner, String no, String title, long amount, String desc, String bg) {
		Coupon cp = new Coupon();
		cp.id = newId();
		cp.no = no != null ? no : "C" + cp.id;
		cp.title = title;
		cp.amount = amount;
		cp.description = desc;
		cp.background = bg;
		cp.status = "UNUSED";
		cp.owner = owner;
		cp.createTime = now();
		coupons.add(cp);
		return cp;
	}

	private JSONObject couponJson(Coupon cp) {
		JSONObject j = new JSONObject(true);
		j.put("id", String.valueOf(cp.id));
		j.put("no", cp.no);
		j.put("title", cp.title);
		j.put("createTime", cp.createTime);
		j.put("amount", String.valueOf(cp.amount));
		j.put("description", cp.description);
		j.put("backgroundImg", img(cp.background));
		j.put("status", cp.status);
		return j;
	}

	private Trade newTrade(String payType, long amount, String desc) {
		if (!in(payType, "ALIPAY", "WXPAY")) {
			throw new Refusal("支付方式错误");
		}
		if (amount <= 0) {
			throw new Refusal("支付金额错误");
		}
		Trade t = new Trade();
		t.tradeNo = serial(4);
		t.payType = payType;
		t.amount = amount;
		t.desc = desc == null || desc.length() == 0 ? "上门洗车" : desc;
		return t;
	}

	/** Trade reply: tradeJson is the text the pay stand-in (WeChat or Alipay) takes. */
	private JSONObject tradeJson(Trade t) {
		JSONObject r = new JSONObject(true);
		String text;
		if ("WXPAY".equals(t.payType)) {
			JSONObject w = new JSONObject(true);
			w.put("appid", "wx_carwash_stub");
			w.put("partnerid", "1230000109");
			w.put("prepayid", "wx" + t.tradeNo);
			w.put("noncestr", md5(t.tradeNo + random.nextLong()).substring(0, 16));
			w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			w.put("package", "Sign=WXPay");
			// WeChat Pay signs APP payment parameters with MD5 over the key=value pairs sorted by
			// key and joined with &, plus the merchant key, then uppercased. This stub hashes the
			// JSON text without any key, so the sign would not verify with WeChat. Its appid and
			// partnerid are fixed values.
			w.put("sign", md5(w.toJSONString()).toUpperCase());
			text = w.toJSONString();
		} else {
			String s = "partner=\"2088000000000000\"&seller_id=\"pay@carwash.example\"&out_trade_no=\"" + t.tradeNo
					+ "\"&subject=\"" + t.desc + "\"&body=\"" + t.desc + "\"&total_fee=\"" + yuan(t.amount)
					+ "\"&notify_url=\"" + base + "notify\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			// Alipay's MD5 signing appends the partner's key to the parameter string before
			// hashing. Here the string is hashed alone, and the partner, seller and notify address
			// are fixed or built from base rather than issued by Alipay.
			text = s + "&sign=\"" + md5(s) + "\"&sign_type=\"MD5\"";
		}
		r.put("tradeJson", text);
		r.put("tradeNo", t.tradeNo);
		r.put("paid", false);
		return r;
	}

	/**
	 * Pays an order. Balance and coupon are applied only when together they cover the order; then
	 * it is PAID at once and tradeJson is null. Otherwise the rest becomes a trade (ALIPAY/WXPAY
	 * part), nothing is deducted and the order stays NOT_PAID: the pay stand-ins never pay a trade.
	 */
	public synchronized JSONObject orderPay(Customer c, String orderId, String paysText) {
		Order o = order(orderId, c);
		if ("PAID".equals(o.payState)) {
			throw new Refusal("订单已支付");
		}
		if (!"FINISH_WASHING".equals(o.state)) {
			throw new Refusal("洗车完成后才能支付");
		}
		JSONArray pays;
		try {
			pays = JSON.parseArray(paysText == null ? "[]" : paysText);
		} catch (Exception e) {
			throw new Refusal("支付参数错误");
		}
		long balancePart = 0;
		Coupon coupon = null;
		String third = null;
		for (int i = 0; pays != null && i < pays.size(); i++) {
			JSONObject p = pays.getJSONObject(i);
			String type = p.getString("payType");
			if (p.get("couponId") != null && (type == null || "COUPON".equals(type))) {
				if (coupon != null) {
					throw new Refusal("每个订单只能使用一张优惠券");
				}
				for (Coupon cp : coupons) {
					if (cp.id == p.getLongValue("couponId") && cp.owner.equals(c.phone)) {
						coupon = cp;
					}
				}
				if (coupon == null) {
					throw new Refusal("优惠券不存在");
				}
				if (!"UNUSED".equals(coupon.status)) {
					throw new Refusal("优惠券已使用");
				}
			} else if ("BALANCE".equals(type)) {
				balancePart += p.getLongValue("payAmount");
			} else if (in(type, "ALIPAY", "WXPAY")) {
				third = type;
			} else {
				throw new Refusal("支付方式错误");
			}
		}
		if (balancePart < 0) {
			throw new Refusal("支付金额错误");
		}
		if (balancePart > c.balance) {
			throw new Refusal("余额不足");
		}
		long couponUse = coupon == null ? 0 : Math.min(coupon.amount, o.amount);
		long balanceUse = Math.min(balancePart, o.amount - couponUse);
		long rest = o.amount - couponUse - balanceUse;
		if (rest > 0) {
			if (third == null) {
				throw new Refusal("支付金额不足，请选择其他支付方式");
			}
			return tradeJson(newTrade(third, rest, "上门洗车订单" + o.orderNo));
		}
		settle(c, o, coupon, balanceUse);
		JSONObject r = new JSONObject(true);
		r.put("tradeJson", null);
		r.put("tradeNo", null);
		r.put("paid", true);
		return r;
	}

	private void settle(Customer c, Order o, Coupon coupon, long balanceUse) {
		o.pays = new JSONArray();
		if (coupon != null) {
			coupon.status = "USED";
			o.pays.add(pay("COUPON", Math.min(coupon.amount, o.amount), coupon.id));
		}
		if (balanceUse > 0) {
			c.balance -= balanceUse;
			addFlow(c.phone, "CONSUME", balanceUse);
			o.pays.add(pay("BALANCE", balanceUse, null));
		}
		o.payState = "PAID";
	}

	private static JSONObject pay(String type, long amount, Long couponId) {
		JSONObject p = new JSONObject(true);
		p.put("payType", type);
		p.put("payAmount", amount);
		p.put("couponId", couponId);
		return p;
	}

	public synchronized JSONObject recharge(Customer c, String amount, String payType, String desc) {
		return tradeJson(newTrade(payType, num(amount, "充值金额"), desc));
	}

	public synchronized JSONObject giveCoupons(Customer c, String unit, String qty, String mobile) {
		checkPhone(mobile);
		GiftOrder g = new GiftOrder();
		g.unit = num(unit, "金额");
		g.qty = (int) num(qty, "数量");
		if (g.unit <= 0 || g.qty < 1 || g.qty > 99) {
			throw new Refusal("金额或数量错误");
		}
		g.id = newId();
		g.payer = c.phone;
		giftOrders.put(g.id, g);
		JSONObject r = new JSONObject();
		r.put("id", String.valueOf(g.id));
		return r;
	}

	public synchronized JSONObject giftTrade(Customer c, String amount, String payType, String giftId, String name) {
		GiftOrder g = giftId == null ? null : giftOrders.get(num(giftId, "赠券订单号"));
		if (g == null || !g.payer.equals(c.phone)) {
			throw new Refusal("赠券订单不存在");
		}
		long a = num(amount, "金额");
		if (a != g.unit * g.qty) {
			throw new Refusal("支付金额与赠券订单不符");
		}
		return tradeJson(newTrade(payType, a, name));
	}

	public synchronized JSONObject coupons(Customer c, String pageSize, String pageNo, String status) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = coupons.size() - 1; i >= 0; i--) {
			Coupon cp = coupons.get(i);
			if (cp.owner.equals(c.phone) && (status == null || status.length() == 0 || status.equals(cp.status))) {
				mine.add(couponJson(cp));
			}
		}
		return page(mine, pageSize, pageNo);
	}

	public synchronized void addCoupon(Customer c, String no) {
		JSONObject j = no == null ? null : claimable.get(no.trim());
		if (j == null) {
			throw new Refusal("优惠券号码不存在");
		}
		for (Coupon cp : coupons) {
			if (cp.no.equals(j.getString("no"))) {
				throw new Refusal("该优惠券已被领取");
			}
		}
		addCoupon(c.phone, j.getString("no"), j.getString("title"), j.getLongValue("amount"),
				j.getString("description"), data.getString("couponBackground"));
	}

	public synchronized JSONObject balanceFlows(Customer c, String pageSize, String pageNo) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = flows.size() - 1; i >= 0; i--) {
			if (flows.get(i).getString("phone").equals(c.phone)) {
				JSONObject f = new JSONObject(true);
				f.putAll(flows.get(i));
				f.remove("phone");
				mine.add(f);
			}
		}
		return page(mine, pageSize, pageNo);
	}

	/** Bank-card (UnionPay) TN: a new 21-digit number each time. */
	public synchronized String newTn() {
		// UnionPay issues the TN from its own back end. This stub builds it locally from the
		// current time to the second (14 digits) and the shared counter padded to 7 digits, giving
		// 21 digits in total.
		return serial(7);
	}

	// ---------------------------------------------------------------- messages, promotions, version

	public synchronized JSONObject messages(String pageSize, String pageNo) {
		List<Object> all = new ArrayList<Object>(data.getJSONArray("messages"));
		return page(all, pageSize, pageNo);
	}

	public synchronized JSONObject promotions(String pageSize, String pageNo) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray ps = data.getJSONArray("promotions");
		for (int i = 0; i < ps.size(); i++) {
			JSONObject j = ps.getJSONObject(i);
			JSONObject p = new JSONObject(true);
			p.put("id", j.getString("id"));
			p.put("name", j.getString("name"));
			p.put("content", j.getString("content"));
			p.put("period", j.getString("period"));
			p.put("imgUrl", img(j.getString("img")));
			p.put("link", base + "page/promo" + j.getString("id") + ".html");
			p.put("activityType", j.getString("activityType"));
			all.add(p);
		}
		return page(all, pageSize, pageNo);
	}

	/** The page a promotion's link opens, or null. */
	public synchronized String promotionPage(String id) {
		JSONArray ps = data.getJSONArray("promotions");
		for (int i = 0; i < ps.size(); i++) {
			JSONObject j = ps.getJSONObject(i);
			if (j.getString("id").equals(id)) {
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + j.getString("name")
						+ "</title></head><body><h2>" + j.getString("name") + "</h2><p>" + j.getString("period")
						+ "</p><img src=\"" + img(j.getString("img")) + "\"><p>" + j.getString("content")
						+ "</p></body></html>";
			}
		}
		return null;
	}

	public synchronized JSONObject latestVersion() {
		JSONObject v = new JSONObject(true);
		v.put("id", "1");
		v.put("androidVersion", latestVersion);
		v.put("downloadUrl", base + "download/carwashing-" + latestVersion + ".apk");
		v.put("appPlatformType", "ANDROID");
		v.put("appUserType", "CUSTOMER");
		v.put("createTime", data.getJSONObject("version").getString("createTime"));
		return v;
	}

	public synchronized void setLatestVersion(String v) {
		if (v == null || !v.matches("\\d+(\\.\\d+)*")) {
			throw new Refusal("版本号错误");
		}
		latestVersion = v;
	}
}
