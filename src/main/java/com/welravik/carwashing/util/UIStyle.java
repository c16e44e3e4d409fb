/*
 * Sets an activity's window to have no title bar, requests the progress feature and keeps the soft
 * keyboard hidden; requestWindowFeature must be called before the activity sets its content view.
 */
package com.welravik.carwashing.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class UIStyle {

	public static void setFullWindowStyle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
