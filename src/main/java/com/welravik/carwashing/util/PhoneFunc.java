/*
 * Provides device helpers for calls, e-mail, device ids and Wi-Fi. init must run first to fill the
 * static TelephonyManager and WifiManager; getImei, getMacAddress and getPhoneNumber return
 * fallbacks or null when those are missing, while getPhoneType and getSimSerialNumber use the
 * telephony manager without a check. The IMEI helpers build a 14-digit base plus a check digit,
 * taking the base from a Wi-Fi MAC when no 15-character IMEI is given. openWiFi and
 * resetWiFiStatus share the "jiaoxiche" preferences: the first records the current Wi-Fi state and
 * switches it on, the second restores it, both only when open_wifi is true.
 */
package com.welravik.carwashing.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

public class PhoneFunc {
	/**
	 * ACTION_CALL dials directly and needs the call permission; NEW_TASK lets a non-Activity
	 * context start it. A null context returns silently, and an empty number shows a toast.
	 */
	public static void callPhone(Context context, String phoneNum) throws Exception {
		if(context == null || TextUtils.isEmpty(phoneNum)){
			if (context != null)
				Toast.makeText(context, "电话号码为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Appends the check digit only to a 14-character input, e.g. "49015420323751" becomes
	 * "490154203237518"; other lengths come back unchanged and empty input gives null.
	 */
	public static String checkIMEI(String imei) {
		if (TextUtils.isEmpty(imei)) {
			return null;
		}
		if (imei.length() == 14) {
			int dig = getIMEICheckDigit(imei);
			return imei + dig;
		} else {
			return imei;
		}
	}

	/**
	 * Packs MAC bytes 1 to 5 (byte 0 is dropped) into a 40-bit number of at most 13 digits, so
	 * %014d always yields 14; e.g. "00:00:00:00:01:02" gives 258, then "00000000000258", then
	 * check digit 4. A MAC without six parts, or with a non-hex part, gives null.
	 */
	private static String createFakeIMEIFromWlanMac(String mac) {
		if (TextUtils.isEmpty(mac)) {
			return null;
		}
		try {
			String result = null;
			String[] macB = mac.split(":");
			if (macB.length == 6) {
				long macL3 = Long.parseLong(macB[5], 16);
				long macL2 = Long.parseLong(macB[4], 16) << 8;
				long macL1 = Long.parseLong(macB[3], 16) << 16;
				long macL0 = Long.parseLong(macB[2], 16) << 24;
				long macH1 = Long.parseLong(macB[1], 16) << 32;

				long macs = macL3 | macL2 | macL1 | macL0 | macH1;
				String imei14 = String.format("%014d", macs);

				result = imei14 + String.format("%d", getIMEICheckDigit(imei14));
			}

			if (result != null && result.length() == 0) {
				return null;
			}
			return result;
		} catch (NumberFormatException nfe) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 有效的15位imei号直接返回，否则尝试由无线网卡地址生成，失败时返回默认值。
	 */
	public static String getIMEI(String imei, String wlanMac) {
		// Any input that is null or not exactly 15 characters long is replaced by the MAC-based
		// id, then by a fixed fallback if that also fails; a 15-character input is not checked for
		// digits.
		String imeis = imei;
		if (imeis == null || imeis.length() != 15) {
			imeis = createFakeIMEIFromWlanMac(wlanMac);
			if (imeis == null) {
				imeis = "101010101010103";
			}
		}
		return imeis;
	}

	/**
	 * calculate the check digit of an imei base set, the imeiBase should not
	 * contain any blank characters
	 * 
	 * @param imeiBase
	 *            the 14 digitals imei base
	 * @return check digit
	 * @throws IllegalArgumentException
	 */
	private static int getIMEICheckDigit(String imeiBase) throws IllegalArgumentException {
		// Doubles every digit at an odd index, adds the digits of each result (18 becomes 1+8),
		// and returns what is needed to reach the next multiple of 10; for "49015420323751" the
		// sum is 52, so the digit is 8.
		if (imeiBase.length() != 14) {
			throw new IllegalArgumentException("IMEI Calculate Check digit, wrong length of imei");
		}
		int sum = 0;
		for (int i = 0; i < imeiBase.length(); i++) {
			int tempValue = Character.digit(imeiBase.charAt(i), 10);
			if ((i % 2) != 0) {
				tempValue *= 2;
			}
			sum += (tempValue / 10) + (tempValue % 10);

		}
		int digit = 0;
		if ((sum % 10) == 0) {
			digit = 0;
		} else {
			digit = 10 - (sum % 10);
		}
		return digit;
	}

	/**
	 * The placeholder stays when init has not run, when getDeviceId returns empty, or when it
	 * throws, since the exception leaves result at its first value.
	 */
	public static String getImei() {
		String result = "123456789";
		try {
			if (sTelManager != null) {
				result = sTelManager.getDeviceId();
			}
			if (TextUtils.isEmpty(result)) {
				result = "123456789";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static TelephonyManager sTelManager;
	private static WifiManager sWifiManager;


	public static String getMacAddress() {
		String mac = null;
		if (sWifiManager == null) {
			return null;
		}
		WifiInfo info = sWifiManager.getConnectionInfo();
		if (info != null) {
			mac = info.getMacAddress();
		}
		return mac;
	}

	
	public static String getPhoneNumber() {
		String phone = null;
		if (sTelManager != null) {
			phone = sTelManager.getLine1Number();
		}
		return phone;
	}

	/**
	 * 获得手机的网络类型,0-其他,1-GPRS/EDGE/HSDPA,2-CDMA/EVDO/1xRTT
	 * */
	public static int getPhoneType() {
		// Starts at 2 and keeps it only for CDMA, 1xRTT, EVDO_0 and EVDO_A; GPRS, EDGE and HSDPA
		// give 1, and every other type, such as LTE or UMTS, gives 0.
		int type = 2;
		int networkType = sTelManager.getNetworkType();

		if ((networkType == TelephonyManager.NETWORK_TYPE_GPRS)
				|| (networkType == TelephonyManager.NETWORK_TYPE_EDGE)
				|| (networkType == TelephonyManager.NETWORK_TYPE_HSDPA)) {
			type = 1;
		} else if ((networkType != TelephonyManager.NETWORK_TYPE_CDMA)
				&& (networkType != TelephonyManager.NETWORK_TYPE_1xRTT)
				&& (networkType != TelephonyManager.NETWORK_TYPE_EVDO_0)
				&& (networkType != TelephonyManager.NETWORK_TYPE_EVDO_A)) {
			type = 0;
		}

		return type;
	}

	public static String getSimSerialNumber() {
		String sim = sTelManager.getSimSerialNumber();
		if (TextUtils.isEmpty(sim)) {
			sim = "";
		}

		return sim;
	}

	public static void init(Context context) {
		sTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		sWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWiFiOpen(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static void openWiFi(Context context) {
		SharedPreferences sh = context.getSharedPreferences("jiaoxiche", Context.MODE_PRIVATE);
		if (sh.getBoolean("open_wifi", false)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			boolean isWifOpen = wifiManager.isWifiEnabled();
			// The prior state is stored before switching on, so resetWiFiStatus can put it back;
			// commit writes synchronously.
			sh.edit().putBoolean("wifi_on", isWifOpen).commit();
			if (!isWifOpen) {
				wifiManager.setWifiEnabled(true);
			}
		}
	}

	public static void resetWiFiStatus(Context context) {
		SharedPreferences sh = context.getSharedPreferences("jiaoxiche", Context.MODE_PRIVATE);
		if (sh.getBoolean("open_wifi", false)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Defaults to false when openWiFi never stored a state, so with open_wifi set this
			// call turns Wi-Fi off.
			boolean isWifOpen = sh.getBoolean("wifi_on", false);
			wifiManager.setWifiEnabled(isWifOpen);
		}
	}

	/**
	 * Null arguments are skipped, and the chooser opens with an empty title.
	 */
	public static void sendEmail(Context context, String emailAddr, String title, String msg) {
		Intent it = new Intent(Intent.ACTION_SEND);
		if (emailAddr != null) {
			it.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddr });
		}
		if (title != null) {
			it.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (msg != null) {
			it.putExtra(Intent.EXTRA_TEXT, msg);
		}
		it.setType("text/html");
		context.startActivity(Intent.createChooser(it, ""));
	}

}
