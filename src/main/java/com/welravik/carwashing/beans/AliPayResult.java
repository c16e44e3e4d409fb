package com.welravik.carwashing.beans;

/**
 * The result string of an Alipay payment,
 * resultStatus={9000};memo={...};result={...}, split into its three values.
 * resultStatus "9000" means paid, "8000" still being confirmed; anything else not paid.
 */
public class AliPayResult {

	private static final String[] KEYS = { "resultStatus", "memo", "result" };

	private String resultStatus;
	private String memo;
	private String result;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		memo = valueOf(rawResult, "memo");
		result = valueOf(rawResult, "result");
	}

	/**
	 * The text between "key={" and its closing "}", which is the last "}" before the next
	 * ";otherKey={" or the end. The values may hold ';' and braces themselves.
	 */
	private static String valueOf(String raw, String key) {
		int start = findKey(raw, key, 0);
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = raw.length();
		for (int i = 0; i < KEYS.length; i++) {
			int next = findKey(raw, KEYS[i], start);
			if (next > 0 && next < end) {
				end = next;
			}
		}
		String value = raw.substring(start, end);
		if (value.endsWith(";")) {
			value = value.substring(0, value.length() - 1);
		}
		if (value.endsWith("}")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Position of key + "={" at from or later, at the start or right after a ';'; -1 when absent.
	 */
	private static int findKey(String raw, String key, int from) {
		String token = key + "={";
		int idx = raw.indexOf(token, from);
		while (idx >= 0) {
			if (idx == 0 || raw.charAt(idx - 1) == ';') {
				return idx;
			}
			idx = raw.indexOf(token, idx + 1);
		}
		return -1;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
