package com.welravik.carwashing.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welravik.carwashing.JXCApp;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.util.ObjectCache;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user. The token is kept in Preferences ("token"), the user in ObjectCache
 * ("jiaoxiche_userinfo"), so both survive a restart. Logged in means a non-empty token.
 * getUserInfo never returns null: logged out it is an empty UserInfo (keeping only the push
 * client id, which belongs to the device).
 */
public class UserStatusManager {

	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER = "jiaoxiche_userinfo";

	private static String token;
	private static UserInfo userInfo;
	private static boolean loaded = false;

	private static final List<UserStatusListener> listeners = new ArrayList<UserStatusListener>();

	/**
	 * Reads the stored token and user once. Safe to call from any thread.
	 */
	public static synchronized void load() {
		if (loaded)
			return;
		loaded = true;
		token = new Preferences(JXCApp.getInstance()).getString(KEY_TOKEN);
		Object obj = null;
		try {
			obj = ObjectCache.getObject(KEY_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj instanceof UserInfo) {
			userInfo = (UserInfo) obj;
		} else {
			userInfo = new UserInfo();
		}
	}

	public static synchronized boolean isLogin() {
		load();
		return !TextUtils.isEmpty(token);
	}

	/**
	 * The token sent with every call, "" when logged out.
	 */
	public static synchronized String getToken() {
		load();
		return token == null ? "" : token;
	}

	public static synchronized UserInfo getUserInfo() {
		load();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public static String getLoginPhone() {
		String phone = getUserInfo().getPhone();
		if (TextUtils.isEmpty(phone)) {
			phone = new Preferences(JXCApp.getInstance()).getPhone();
		}
		return phone;
	}

	/**
	 * Stores the user and tells the listeners.
	 */
	public static void setUserInfo(UserInfo user) {
		synchronized (UserStatusManager.class) {
			load();
			if (user == null) {
				user = new UserInfo();
			}
			if (TextUtils.isEmpty(user.getCid()) && userInfo != null) {
				user.setCid(userInfo.getCid());
			}
			userInfo = user;
			ObjectCache.setObject(KEY_USER, user);
		}
		notifyUserInfoUpdated(user);
	}

	/**
	 * Called by the Login screen with the server's answer: keeps the token and the user.
	 */
	public static void login(String newToken, UserInfo user) {
		setToken(newToken);
		if (user != null && !TextUtils.isEmpty(user.getPhone())) {
			new Preferences(JXCApp.getInstance()).setPhone(user.getPhone());
		}
		setUserInfo(user);
	}

	public static void setToken(String newToken) {
		synchronized (UserStatusManager.class) {
			load();
			token = newToken == null ? "" : newToken;
			new Preferences(JXCApp.getInstance()).putString(KEY_TOKEN, token);
		}
		notifyTokenChanged(newToken == null ? "" : newToken);
	}

	/**
	 * Forgets the token and the user.
	 */
	public static void logout() {
		setToken("");
		setUserInfo(new UserInfo());
	}

	/**
	 * When logged in, asks the server for the user and stores the answer.
	 */
	public static void reloadUserInfo() {
		if (!isLogin())
			return;
		final String askedToken = getToken();
		SHService.getUserInfo(new SHResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String strResponse,
					SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response == null || !response.isSuccess()) {
					return;
				}
				// A logout or another login while the call was out makes this answer stale.
				if (!isLogin() || !askedToken.equals(getToken())) {
					return;
				}
				try {
					UserInfo user = JSON.parseObject(response.getBody(), UserInfo.class);
					if (user != null) {
						setUserInfo(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void addListener(UserStatusListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	private static List<UserStatusListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<UserStatusListener>(listeners);
		}
	}

	private static void notifyTokenChanged(String newToken) {
		for (UserStatusListener listener : copyListeners()) {
			listener.onTokenChanged(newToken);
		}
	}

	private static void notifyUserInfoUpdated(UserInfo user) {
		for (UserStatusListener listener : copyListeners()) {
			listener.onUserInfoUpdated(user);
		}
	}
}
