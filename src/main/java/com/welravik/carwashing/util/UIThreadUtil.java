/*
 * Runs a Runnable on the main thread by starting an AsyncTask whose background step does nothing,
 * so the runnable fires from onPostExecute; a null runnable is skipped.
 */
package com.welravik.carwashing.util;

import android.os.AsyncTask;

public class UIThreadUtil {
	public static void run(final Runnable runnable) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPostExecute(String result) {
				if (runnable != null) {
					runnable.run();
				}
				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(String... params) {
				return null;
			}

		}.execute("");
	}
}
