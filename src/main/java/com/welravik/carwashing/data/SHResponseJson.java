package com.welravik.carwashing.data;

/**
 * The reply envelope of every server call: code ("0" ok, "994"/"995" stale login), msg, success
 * and body, the JSON text of the payload kept as a string.
 */
public class SHResponseJson {

	private String code;
	private String msg;
	private String body;
	private boolean success;

	public SHResponseJson() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
