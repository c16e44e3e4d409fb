package com.welravik.carwashing.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welravik.carwashing.data.AddressManager;
import com.welravik.carwashing.data.CarInforManager;
import com.welravik.carwashing.data.UserStatusManager;

/**
 * Started by JXCApp with ACTION_INIT_DATA_STORAGE: loads the stored user and the address and
 * plate histories on a background thread, so the screens find them ready, then stops.
 */
public class JXCService extends Service {

	public static final String ACTION_INIT_DATA_STORAGE = "cn.jiaoxiche.android.ACTION_INIT_DATA_STORAGE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && ACTION_INIT_DATA_STORAGE.equals(intent.getAction())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						UserStatusManager.load();
						// First use of each manager reads its history from ObjectCache.
						AddressManager.getHistories();
						CarInforManager.getHistories();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						stopSelf(startId);
					}
				}
			}, "JXCService-init").start();
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}
}
