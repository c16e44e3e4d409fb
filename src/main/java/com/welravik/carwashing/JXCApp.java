/*
 * Application subclass that, only in the process named after the package, runs init() once. init()
 * sets up screen scaling, starts the data-storage service, registers a user-status listener and a
 * foreground receiver. Screens add and remove themselves from a list of live activities, so exit()
 * can finish each one before killing the process. A static handler lets work be posted to the
 * thread that loaded the class.
 */
package com.welravik.carwashing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welravik.carwashing.activity.MainActivity;
import com.welravik.carwashing.beans.MessageListInfo;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.UserStatusListener;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.service.JXCService;
import com.welravik.carwashing.util.PhoneFunc;
import com.welravik.carwashing.util.ScreenAdapter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JXCApp extends Application {
	private class UserStatusListenerImpl implements UserStatusListener {
		@Override
		public void onLastUnReadMessageChanged(
				MessageListInfo messageListInfo) {
			
		}

		@Override
		public void onTokenChanged(String token) {
			if (UserStatusManager.isLogin()) {
			}
		}

		@Override
		public void onUserInfoUpdated(UserInfo userInfo) {
		}

	}

	// 统计分析用key
	private static final String TALKDATA_APP_CPA_APPKEY = "YOUR_TALKINGDATA_APP_KEY";

	/**
	 * Set at the start of onCreate, so it is null only when read before the Application has been
	 * created.
	 */
	public static JXCApp getInstance() {
		return instance;
	}

	/**
	 * CLEAR_TOP finishes any activities above an existing MainActivity in the task instead of
	 * stacking a second copy on top.
	 */
	public static void goToHome(Context currentActivity) {
		Intent intent = new Intent(currentActivity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		currentActivity.startActivity(intent);
	}

	/**
	 * Created when the class is loaded, so it posts to that thread's looper; runOnMainThread
	 * relies on this.
	 */
	public static Handler handler = new Handler();

	private static JXCApp instance;

	public static Thread UIThread;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAG_XIAO_MI_POLLING:
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 5 * 1000,
						pendingIntent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Activities in the order addActivity received them; getLastActivity reads the tail and exit
	 * finishes them all.
	 */
	private final List<Activity> mList = new LinkedList<Activity>();

	private final PendingIntent pendingIntent = null;
	private final int MAG_XIAO_MI_POLLING = 1000;
	private AlarmManager am = null;
	/**
	 * Reloads the user info each time the foreground broadcast arrives, but only while a user is
	 * logged in.
	 */
	private final BroadcastReceiver forgroudReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (UserStatusManager.isLogin()) {
				UserStatusManager.reloadUserInfo();
			}
		}

	};
	/**
	 * Makes init run its steps once; later calls return at once.
	 */
	private boolean initialized = false;

	private void initApp() {
		Intent intent = new Intent(this, JXCService.class);
		intent.setAction("cn.jiaoxiche.android.ACTION_INIT_DATA_STORAGE");
		startService(intent);
		initAppContent();
	}

	private void initAppContent() {
	}

	private void initSetting() {
		// 配置屏幕适配相关
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(metrics);
			ScreenAdapter.init(metrics.widthPixels, metrics.heightPixels,
					metrics.scaledDensity);
			if (Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (PhoneFunc.getImei() == null) {

			}
		}
	}

	private void initUpdateStatus() {
	}

	private void initUploadService() {
	}

	private void registerForgroudReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("APP_ENTER_FOREGROUND_BROADCAST");

		registerReceiver(forgroudReceiver, intentFilter);
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Finishes every non-null tracked activity; the list itself is cleared only when iteration
	 * throws, so entries remain after a normal pass.
	 */
	private void finishAllActivities() {
		try {
			for (Activity activity : mList) {
				if (null != activity) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mList.clear();
		}
	}

	/**
	 * Returns the most recently added activity, or null when the list is empty.
	 */
	public Activity getLastActivity() {
		return mList.size() == 0 ? null : mList.get(mList.size() - 1);
	}

	public Activity getMainHomeActivity() {
		if (mList != null) {
			for (Activity activity : mList) {
				if (activity instanceof MainActivity) {
					return activity;
				}
			}
		}
		return null;
	}

	/**
	 * Asks the package manager for the driver-client package; a NameNotFoundException means it is
	 * not installed and yields false.
	 */
	public boolean hasDriverClient() {
		PackageInfo packageInfo = null;
		boolean hasDrivingClient = false;
		try {
			packageInfo = getPackageManager().getPackageInfo(
					"cn.jiaoxiche.android.driverclient", 0);
			if (packageInfo != null) {
				hasDrivingClient = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			hasDrivingClient = false;
		}

		return hasDrivingClient;
	}

	/**
	 * Screen metrics are set up first and the alarm manager is fetched before the data service
	 * starts; the listener and the foreground receiver are registered last.
	 */
	public void init() {
		if (initialized)
			return;
		initialized = true;
		initSetting();
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		initApp();

		initUpdateStatus();

		initUploadService();
		UserStatusManager.addListener(new UserStatusListenerImpl());

		/* 注册前台广播 */
		registerForgroudReceiver();

	}

	@Override
	public void onCreate() {
		instance = this;
		UIThread = Thread.currentThread();

		String currentProcessName = null;
		// Keeps the name of the running process whose pid equals ours. If none matches, the last
		// listed name is kept; if the list is null, the name stays null and init still runs.
		ActivityManager activityManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
		if(processInfoList != null){
			for(ActivityManager.RunningAppProcessInfo processInfo : processInfoList){
				currentProcessName = processInfo.processName;
				if(processInfo.pid == android.os.Process.myPid()){
					break;
				}
			}
		}
		
		//只处理主进程，其他进程创建的Application实例直接return
		if(currentProcessName != null && !currentProcessName.equalsIgnoreCase("com.welravik.carwashing")){
			return;
		}
		
		
		init();
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Requests a garbage collection after the framework's own low-memory handling.
		System.gc();
	}

	@Override
	public void onTerminate() {
		exit();
		super.onTerminate();
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	/**
	 * Posts to the static handler, so the runnable runs later on that handler's thread, not
	 * immediately.
	 */
	public void runOnMainThread(Runnable runnable) {
		handler.post(runnable);
	}

}
