/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk): on initialize it gets a client
 * id from the server's push relay (GET {base}push/register) and then polls the relay
 * (GET {base}push/poll?clientId=...) every second. It hands the client id and each message to the
 * app by a broadcast to its own package, action "com.igexin.sdk.action.PUSH", with int extra
 * "action": 10002 + String "clientid" for the client id, 10001 + byte[] "payload" (the message's
 * JSON text, UTF-8) for a message. base = System property carwashing.server (default
 * http://127.0.0.1:8090/). Network errors are retried quietly. Written from the caller
 * (MainActivity) and the push relay contract.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class PushManager {

	private static final String TAG = "PushManager";

	private static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
	private static final int ACTION_GET_MSG_DATA = 10001;
	private static final int ACTION_GET_CLIENTID = 10002;

	private static final long POLL_INTERVAL_MS = 1000;
	private static final long RETRY_INTERVAL_MS = 3000;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final PushManager INSTANCE = new PushManager();

	/** The application the relay is working for, and its worker (null before initialize). */
	private Context mContext;
	private Thread mWorker;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts the relay worker once per application: later calls with the same application do
	 * nothing. (A new application object, as in a fresh test, gets a new worker; the old one stops.)
	 */
	public synchronized void initialize(Context context) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		if (mWorker != null && mContext == app) {
			return;
		}
		mContext = app;
		mWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				relay(app);
			}
		}, "getui-stand-in");
		mWorker.setDaemon(true);
		mWorker.start();
	}

	private synchronized boolean isCurrent(Context context) {
		return mContext == context && mWorker == Thread.currentThread();
	}

	/** Registers, then polls until this worker is replaced. */
	private void relay(Context context) {
		String clientId = null;
		while (isCurrent(context)) {
			try {
				if (clientId == null) {
					JSONObject reg = JSON.parseObject(get("push/register"));
					String id = reg == null ? null : reg.getString("clientId");
					if (id == null || id.length() == 0) {
						throw new IOException("no clientId in the register answer");
					}
					clientId = id;
					Log.i(TAG, "client id " + clientId);
					Intent intent = newPushIntent(context, ACTION_GET_CLIENTID);
					intent.putExtra("clientid", clientId);
					context.sendBroadcast(intent);
				} else {
					String text = get("push/poll?clientId=" + URLEncoder.encode(clientId, "UTF-8"));
					Object parsed = JSON.parse(text, Feature.OrderedField);
					if (parsed instanceof JSONArray) {
						JSONArray messages = (JSONArray) parsed;
						for (int i = 0; i < messages.size() && isCurrent(context); i++) {
							Intent intent = newPushIntent(context, ACTION_GET_MSG_DATA);
							intent.putExtra("payload",
									JSON.toJSONString(messages.get(i)).getBytes(UTF8));
							context.sendBroadcast(intent);
						}
					}
				}
				sleep(POLL_INTERVAL_MS);
			} catch (Exception e) {
				Log.d(TAG, "relay not reached, retrying: " + e);
				sleep(RETRY_INTERVAL_MS);
			}
		}
	}

	private static Intent newPushIntent(Context context, int action) {
		Intent intent = new Intent(ACTION_PUSH);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", action);
		return intent;
	}

	/** GETs base + path and answers the body as text; non-200 answers are errors. */
	private static String get(String path) throws IOException {
		String base = System.getProperty("carwashing.server", "http://127.0.0.1:8090/");
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + path);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), UTF8);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
