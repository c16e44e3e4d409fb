package com.welravik.carwashing;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.http.Header;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSONObject;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.beans.OrderPay;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;

/**
 * Set-up shared by the washer and order screen tests: orders placed through SHService, moved on
 * through the washer's side of the server, paid with the customer's balance.
 */
public abstract class OrderJobsSupport extends AppTestBase {
	/** 厦门市政府, a place of the geocoding data. */
	protected static final double LAT = 24.48954, LNG = 118.10037;

	/** A handler that keeps the reply (a refusal comes as a reply with success false). */
	protected static class Reply extends SHResponseHandler {
		SHResponseJson json;

		@Override
		public void onSuccess(int statusCode, Header[] headers, String strResponse, SHResponseJson response) {
			json = response;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
				SHResponseJson errorResponse) {
			throw new AssertionError("no reply: " + throwable);
		}
	}

	protected SHResponseJson await(final Reply r) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.json != null;
			}
		});
		return r.json;
	}

	/** An order of a standard wash for this washer, placed as DriverDetails places it. */
	protected OrderDetailInfo newOrder(String workerId) throws Exception {
		Reply r = new Reply();
		SHService.submitAssignOrder(workerId, "1", "闽D30001", LAT, LNG, "湖滨北路61号", r);
		SHResponseJson json = await(r);
		assertTrue(json.getMsg(), json.isSuccess());
		return JSON.parseObject(json.getBody(), OrderDetailInfo.class);
	}

	/** The washer's app steps on the order (accept, startOff, arrive, startWash, finish). */
	protected void washer(String orderId, String... actions) throws Exception {
		for (String action : actions) {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "worker/" + action)
					.openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(("orderId=" + orderId).getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			JSONObject reply = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			assertTrue(action + ": " + reply.getString("msg"), reply.getBooleanValue("success"));
		}
	}

	/** A finished order, washed by this washer (who is free again afterwards). */
	protected OrderDetailInfo finishedOrder(String workerId) throws Exception {
		OrderDetailInfo o = newOrder(workerId);
		washer(o.getId(), "accept", "startOff", "arrive", "startWash", "finish");
		return o;
	}

	/** Pays the whole order from the balance, as OrderPayActivity does. */
	protected void payByBalance(OrderDetailInfo o) throws Exception {
		OrderPay pay = new OrderPay();
		pay.setPayType("BALANCE");
		pay.setPayAmount(o.getAmount());
		List<OrderPay> pays = new ArrayList<OrderPay>();
		pays.add(pay);
		Reply r = new Reply();
		SHService.orderPay(o.getId(), pays, r);
		SHResponseJson json = await(r);
		assertTrue(json.getMsg(), json.isSuccess());
	}

	/** A finger drag up at the end of the list (pull up to load more). */
	protected void pullUp(PullToRefreshListView lv) throws Exception {
		ListView list = lv.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		settle(100);
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 10;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	protected OrderDetailInfo detail(String orderId) throws Exception {
		Reply r = new Reply();
		SHService.getOrderDetail(orderId, r);
		return JSON.parseObject(await(r).getBody(), OrderDetailInfo.class);
	}
}
