/*
 * Stand-in for the AMap location SDK's AMapLocException: the error state carried by each
 * AMapLocation. The stand-in only hands on real fixes, so the code is always 0 (no error).
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
