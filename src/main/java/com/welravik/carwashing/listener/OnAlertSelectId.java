package com.welravik.carwashing.listener;

/**
 * Called with the id of the entry picked in an alert.
 */
public interface OnAlertSelectId {
	void onAlertClick(int id);
}
