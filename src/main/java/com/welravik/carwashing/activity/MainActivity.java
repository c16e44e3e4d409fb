/*
 * Runs the main screen of a car-wash ordering app: a map centred on a chosen point, the nearby
 * washers shown as avatar markers and in a pull-to-refresh list, address and car pickers, and an
 * order confirm panel. A location fix, a long press or a picked address sets latLonPoint, then
 * starts an asynchronous reverse geocode (which fills currentAddress) and a getWorkers request
 * whose handler rebuilds drivers, the adapter and, as avatars load, the markers in marks and
 * markerDriverInfo. After each worker response a one-second timer counts waitingSeconds down from
 * 60 and then refetches. Push broadcasts, getData and the submit handler all write currentOrder
 * and the submitting_order banner. isAskWait keeps the "keep waiting?" dialog from stacking. A tap
 * on stacked markers opens a horizontal float panel of drivers, paged by fixed-width steps.
 */
package com.welravik.carwashing.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.JXCApp;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.DriverListAdapter;
import com.welravik.carwashing.beans.Address;
import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.ApplicationStatusManager;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UpdateManager;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.ImageLoaderUtilListener;
import com.welravik.carwashing.util.LoginCallback;
import com.welravik.carwashing.util.PageBody;
import com.welravik.carwashing.util.SizeUtils;
import com.welravik.carwashing.util.ToastUtil;
import com.welravik.carwashing.util.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Implements LocationSource so the map calls activate/deactivate to start and stop location
 * updates; the scroll listener drives the float panel's page arrows.
 */
public class MainActivity extends MainBaseActivity implements
		LocationSource, View.OnClickListener, AdapterView.OnItemClickListener,
		AMap.OnMarkerClickListener, AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, View.OnTouchListener,
		JXCHorizontalScrollView.ScrollChageListener {
	/**
	 * Obtained once in initMap; long press, the worker handler and marker drawing all draw onto
	 * it.
	 */
	private AMap aMap;
	private MapView mapView;
	private TextView location_information = null;
	private Button address_right = null;
	private Button car_info_right = null;
	private Button call_washer = null;
	private Button give_conpou = null;
	private FrameLayout mapFrame = null;

	private FrameLayout find_driver_listormap = null;
	
	/**
	 * Last successful worker list. It is handed to the adapter by reference and scanned by
	 * getOverlappingDrivers, so it is cleared and refilled on each successful response.
	 */
	private final List<DriverInfo> drivers = new ArrayList<DriverInfo>();

	/**
	 * Time of the last "press again to exit" toast; a second back press within 2000 ms exits.
	 */
	private long mExitTime;
	// 定位
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set by activate and cleared by deactivate; while it is null, incoming fixes are ignored.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private RelativeLayout carInfor = null;
	private TextView carName = null;
	private PullToRefreshListView lv_driver;
	private DriverListAdapter adapter;
	private Button switchMapListBtn;
	/**
	 * Current search centre. It is null until the first fix, long press or picked address. Detail
	 * intents, callOrder and drawCurrentLocaton read it without a null check.
	 */
	private LatLng latLonPoint = null;
	private RelativeLayout submit_ensure;
	private TextView tv_ensure_addr;
	private TextView tv_ensure_carNo;
	private Button btn_submit_order;
	private Button btn_cancel_order;
	/**
	 * Latest known order, taken from a push message, the order query or a submit response; a
	 * cancel push resets it to null.
	 */
	private OrderDetailInfo currentOrder = null;

	private JXCHorizontalScrollView mHorizontalScrollView;
	private LinearLayout mRootView, mLinearLayoutPageLeft,
			mLinearLayoutPageRight, mDriversContainer;
	private LinearLayout mCLosed;
	/**
	 * Drivers currently shown in the float panel; refilled by showDrivers and emptied by
	 * hideSearch.
	 */
	private final List<DriverInfo> mFloatDrivers = new ArrayList<DriverInfo>();
	private FrameLayout driverFloat;
	/**
	 * Driver markers in the order they were added; onMarkerClick uses membership here to tell
	 * driver markers from the location mark and the destination pin.
	 */
	private final ArrayList<Marker> marks = new ArrayList<Marker>();
	/**
	 * Maps each driver marker back to its DriverInfo. Entries are added only when that driver's
	 * avatar finishes loading.
	 */
	private final Map<Marker, DriverInfo> markerDriverInfo = new HashMap<Marker, DriverInfo>();

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Seconds left before the timer refetches workers; reset to 60 on every successful worker
	 * response.
	 */
	private int waitingSeconds = 60;
	private LinearLayout driverListEmptyView;

	private String currentCarName = null;
	private String currentAddress = null;
	/**
	 * True while a "keep waiting?" dialog is open; any path that would show it again skips while
	 * this is set, and either dialog button clears it.
	 */
	private boolean isAskWait = false;

	private GeocodeSearch geocoderSearch;
	private String addressName;
	/**
	 * Set by a map long press so that the next worker response does not clear the map a second
	 * time, since the long press already cleared it and drew the location mark.
	 */
	private boolean isLongPress;

	/**
	 * Message obtained in regresitXG and sent once from the push registration callback.
	 */
	Message m = null;
	/**
	 * Push token stored by the registration callback and read by HandlerExtension before it is
	 * uploaded.
	 */
	String xgToken = "";

	/**
	 * Display options for marker avatars, built in onCreate and read by createDriverBitmap.
	 */
	private DisplayImageOptions options;

	/**
	 * Passes the title resource to the base activity.
	 */
	public MainActivity() {
		super(R.string.app_name);
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up its views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		isLongPress = false;
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Creates the map and wires every main-layout view; the later steps assume these fields
		// are set.
		initView(savedInstanceState);

		// Falls back to the default driver image while loading, for an empty URI and on failure,
		// and caches in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory()
				.cacheOnDisc().build();

		// These receivers are unregistered in onDestroy, so registration and removal stay paired
		// with the activity's life.
		registGetuiReceiver();
		registupdateMainUIReceiver();

		// Inflates the float panel now; it is attached to driverFloat only when showDrivers runs.
		initDriverFloat();

		PushManager.getInstance()
				.initialize(this.getApplicationContext());

		UpdateManager manager = new UpdateManager(this, false);
		// 检查软件更新
		manager.checkUpdate();

		UserInfo userInfo = UserStatusManager.getUserInfo();
		// A logged-in user whose stored push client id is non-empty sends it to the server and
		// registers for XG push right away. With an empty id, the GETUI_CLIENTID_BROADCAST
		// receiver handles this once the id arrives.
		if (UserStatusManager.isLogin()) {
			String cid = userInfo.getCid();
			if (cid == null || TextUtils.isEmpty(cid)) {

			} else {
				SHService
						.updateClientId4Customer(cid, updateClientIdRespHandler());
				regresitXG();
			}
		}

	}

	private void initView(Bundle savedInstanceState) {

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved state before initMap asks it for the AMap.
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// Also creates geocoderSearch, which getAddress depends on.
		initMap();
		driverListEmptyView = (LinearLayout) findViewById(R.id.map_driver_list_empty);

		driverFloat = (FrameLayout) findViewById(R.id.driverFloat);

		adapter = new DriverListAdapter(this);
		lv_driver = (PullToRefreshListView) findViewById(R.id.map_driver_list);
		lv_driver.setAdapter(adapter);
		lv_driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// The pull-to-refresh list puts a header at position 0, so the list position is
				// one past the adapter index; tapping the first driver gives position 1, which
				// maps to item 0.
				DriverInfo item = adapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DriverDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", item);
				// Hands the detail screen the search centre, the chosen car and the current
				// address, so an order can be placed from there.
				bundle.putDouble("lat", latLonPoint.latitude);
				bundle.putDouble("lng", latLonPoint.longitude);
				bundle.putString("carNO", currentCarName);
				bundle.putString("locationInfo", currentAddress);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lv_driver
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Shows the refresh time on the pull-down header before the request
						// starts; onRefreshComplete in the handler ends the spinner.
						refreshView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(label);
						// 获取附近司机列表

						SHService.getWorkers(latLonPoint, 1000000,
								getWorksRespHandler());
						// Uses the same search radius as every other getWorkers call here.
						System.out.println("refresh down....log");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		((TextView) findViewById(R.id.head_cneter_text))
				.setText(R.string.main_page_title);
		carName = (TextView) findViewById(R.id.car_infor_name);
		// Preselects the user's common car when logged in; the car picker result or updateMainUI
		// can replace it later.
		if (UserStatusManager.isLogin()) {
			UserInfo userInfo = UserStatusManager.getUserInfo();
			if (userInfo.getCommonCarNO() != null
					&& !TextUtils.isEmpty(userInfo.getCommonCarNO())) {
				carName.setText(userInfo.getCommonCarNO());
				currentCarName = userInfo.getCommonCarNO();
			}
		}
		switchMapListBtn = (Button) findViewById(R.id.head_TitleBackBtn);
		switchMapListBtn.setOnClickListener(MainActivity.this);
		location_information = (TextView) findViewById(R.id.location_information);
		address_right = (Button) findViewById(R.id.move_right);
		car_info_right = (Button) findViewById(R.id.car_infor_right);
		mapFrame = (FrameLayout) findViewById(R.id.mapFrame);
		find_driver_listormap = (FrameLayout) findViewById(R.id.find_driver_listormap);
		// The map is visible first; the title-bar button toggles between map and list.
		find_driver_listormap.setVisibility(View.GONE);
		location_information.setOnClickListener(MainActivity.this);
		address_right.setOnClickListener(MainActivity.this);
		car_info_right.setOnClickListener(MainActivity.this);
		carInfor = (RelativeLayout) findViewById(R.id.car_infor);
		carInfor.setOnClickListener(MainActivity.this);

		call_washer = (Button) findViewById(R.id.call_for_me);
		call_washer.setOnClickListener(MainActivity.this);
		give_conpou = (Button) findViewById(R.id.call_for_other);
		give_conpou.setOnClickListener(MainActivity.this);
		// The order banner stays hidden until an order is known; the order query, push messages
		// and the submit handler change it.
		submitting_order = (TextView) findViewById(R.id.submitting_order);
		submitting_order.setVisibility(View.GONE);
		submitting_order.setOnClickListener(MainActivity.this);

		Button headButton = (Button) findViewById(R.id.head_TitleMainMenuBtn);
		headButton.setOnClickListener(MainActivity.this);

		// Confirm panel shown by alterOfOrderSubmite and hidden by either of its buttons.
		submit_ensure = (RelativeLayout) findViewById(R.id.submit_ensure);
		tv_ensure_addr = (TextView) findViewById(R.id.tv_ensure_addr);
		tv_ensure_carNo = (TextView) findViewById(R.id.tv_ensure_carNo);
		btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
		btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
		btn_submit_order.setOnClickListener(MainActivity.this);
		btn_cancel_order.setOnClickListener(MainActivity.this);
	}

	/**
	 * Stops any earlier timer first so only one runs. A delay of 0 makes the first tick run at
	 * once, then every periodMillis.
	 */
	private void startTimer(final int periodMillis) {
		stopTimer();
		timer = new Timer("GET_VERIFYCODE");
		timerTask = new TimerTask() {
			@Override
			public void run() {
				updateByTimer();
			}
		};
		timer.schedule(timerTask, 0, periodMillis);
	}

	/**
	 * Cancels both the timer and its task and nulls them, so a later startTimer begins fresh and
	 * onDestroy can call this safely.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Ticks arrive on the Timer thread, so the work is posted to the UI thread, where the fields
	 * and request calls are used. With waitingSeconds reset to 60, the immediate tick takes it to
	 * 59 and the 60th tick to 0. The next tick, about a minute after the response, refetches.
	 * Until that response succeeds and resets the count, the value stays at 0 and each tick
	 * refetches again.
	 */
	private void updateByTimer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitingSeconds == 0) {
					if (latLonPoint != null) {
						SHService.getWorkers(latLonPoint, 1000000,
								getWorksRespHandler());
					}
				} else {
					waitingSeconds--;
				}
			}
		});

	}

	/**
	 * The toast path needs both more than 2 s since the last toast and a closed sliding menu. A
	 * back press with the menu open therefore exits at once, as does a second press within 2 s.
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - mExitTime) > 2000
				&& !getSlidingMenu().isMenuShowing()) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			mExitTime = System.currentTimeMillis();
		} else {
			JXCApp.getInstance().exit();
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// Guarded so that repeated calls keep the same AMap and do not rewire its listeners.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();

		}

	}

	private void setUpMap() {
		// From here the map drives activate/deactivate for location updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		aMap.setOnMarkerClickListener(this);

		aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(final LatLng point) {
				isLongPress = true;
				latLonPoint = point;//Geo范围内点
				getAddress(new LatLonPoint(latLonPoint.latitude,
						latLonPoint.longitude));

				final CameraPosition cp = new CameraPosition(
						new LatLng(latLonPoint.latitude, latLonPoint.longitude), 13, 0, 0);
				aMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cp));
				if (aMap != null) {
					aMap.clear();
					drawCurrentLocaton();
				}
				SHService.getWorkers(latLonPoint, 1000000,
						getWorksRespHandler());
			}
		});

		// getAddress sends its queries through this object, so setUpMap must run before any
		// getAddress call; results come back in onRegeocodeSearched and onGeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

	}

	/**
	 * 在当前位置绘制定位标记
	 */
	private void drawCurrentLocaton() {
		// Draws the draggable location mark at latLonPoint; callers must have set latLonPoint
		// first.
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(new LatLng(latLonPoint.latitude,
				latLonPoint.longitude));
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_mark));
		aMap.addMarker(markerOption).hideInfoWindow();
	}

	/**
	 * 获取附近洗车员handler
	 */
	public SHResponseHandler getWorksRespHandler() {
		// A new handler is built per request, so each response closes over the current activity
		// fields rather than its own copy.
		return new SHResponseHandler() {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable throwable, final String responseString,
					final SHResponseJson response) {
				// Only a failure without a parsed response shows the network-error toast; either
				// way the pull-to-refresh spinner is stopped.
				if (response == null) {
					AppInfo.showToast(MainActivity.this,
							getString(R.string.net_error));
				}
				lv_driver.onRefreshComplete();
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String strResponse, final SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				// The spinner, the countdown reset and the timer restart happen before the success
				// check, so a server-side error still restarts the one-minute cycle.
				lv_driver.onRefreshComplete();
				waitingSeconds = 60;
				startTimer(1000);
				if (response.isSuccess()) {

					try {
						// The body is expected to be a JSON array of drivers.
						List<DriverInfo> workers = JSON.parseObject(
								response.getBody(),
								new TypeReference<List<DriverInfo>>() {
								});
						List<DriverInfo> nearbyDrivers = new ArrayList<DriverInfo>();
						nearbyDrivers.addAll(workers);
						// After a long press the map was already cleared, so only the flag is
						// reset here; otherwise the old markers and location mark are replaced.
						if (!isLongPress && aMap != null) {
							aMap.clear();
							drawCurrentLocaton();
						}
						isLongPress = false;
						// The marker collections are emptied before drawing because drawMarkers
						// fills them asynchronously as avatars load.
						marks.clear();
						markerDriverInfo.clear();
						drivers.clear();

						if (nearbyDrivers.size() >= 0) {
							for (int i = 0; i < nearbyDrivers.size(); i++) {
								DriverInfo dv = nearbyDrivers.get(i);
								// Each driver's marker appears only when its avatar loads; a
								// driver whose avatar yields no bitmap still appears in the list
								// but gets no marker.
								drawMarkers(dv, i);
							}
							// The adapter gets the shared drivers list, so later clears of drivers
							// also empty the adapter's data.
							drivers.addAll(nearbyDrivers);
							adapter.setData(drivers);
							adapter.notifyDataSetChanged();
						}

						System.out.println("order count:" + workers.size());
					} catch (Exception e) {
						// A parse failure is only logged; by then the map and lists may already
						// have been cleared.
						e.printStackTrace();
					}

				} else {
					AppInfo.showToast(MainActivity.this, response.getMsg());
				}
			}
		};
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Markers outside marks, such as the location mark or the address pin, get the map's
		// default handling by returning false.
		int index = marks.indexOf(marker);
		if (index < 0)
			return false;
		DriverInfo item = markerDriverInfo.get(marker);

		// The list includes the tapped driver itself, since its own box overlaps fully. A size of
		// 2 or more therefore means at least one other driver sits under it.
		List<DriverInfo> driverList = getOverlappingDrivers(item);

		// Stacked markers open the float panel; a lone marker goes straight to its driver's
		// details.
		if (driverList.size() >= 2) {
			showDrivers(driverList);
		} else {

			Intent intent = new Intent();
			intent.setClass(MainActivity.this, DriverDetails.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", item);
			bundle.putDouble("lat", latLonPoint.latitude);
			bundle.putDouble("lng", latLonPoint.longitude);
			bundle.putString("carNO", currentCarName);
			bundle.putString("locationInfo", currentAddress);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Returning false lets the map library run its default marker handling as well.
		return false;
	}

	/**
	 * 更新司机点
	 * 
	 */
	private void drawMarkers(final DriverInfo d, final int i) {
		// Delegates to createDriverBitmap, which adds the marker once the avatar bitmap is ready.
		createDriverBitmap(this, d);
	}

	/**
	 * 重写mapView的父类的方法
	 */
	@Override
	protected void onResume() {
		// The map view must be resumed with the activity. Orders are reloaded when logged in, and
		// workers only once a centre is known.
		super.onResume();
		mapView.onResume();
		if (UserStatusManager.isLogin()) {
			getData();
		}
		if (latLonPoint != null)
			SHService.getWorkers(latLonPoint, 1000000,
					getWorksRespHandler());
	}

	/**
	 * 重写mapView的父类的方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		lv_driver.onRefreshComplete();
		// Stops location updates; deactivate drops the manager, so a later activate call creates a
		// new one.
		deactivate();
	}

	/**
	 * 重写mapView的父类的方法
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreate; stopping the timer prevents ticks from posting
		// work to a destroyed activity.
		mapView.onDestroy();
		unregisterReceiver(getuiReceiver);
		unregisterReceiver(updateMainUI);
		unregisterReceiver(invalidLogin);
		stopTimer();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The manager is created only when absent, so repeated activation does not stack location
		// requests.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(this);
			// 第一个参数是定位provider，第二个参数是时间间隔毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Removes the updates and destroys the manager before nulling it, so activate can later
		// make a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(final Location location) {

	}

	@Override
	public void onLocationChanged(final AMapLocation amapLocation) {
		// A fix is used only with a listener and an error code of 0. It first moves the map's own
		// location dot, then, when the fix carries extras, becomes the new centre for geocoding
		// and the worker search.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				Bundle locBundle = amapLocation.getExtras();
				if (locBundle != null) {
					String locationStr = new StringBuilder(String
							.valueOf(amapLocation.getDistrict()))
							.append(amapLocation.getStreet()).toString();
					latLonPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());//Geo范围内点
					getAddress(new LatLonPoint(latLonPoint.latitude,
							latLonPoint.longitude));
					SHService.getWorkers(latLonPoint, 1000000,
							getWorksRespHandler());
				}
			}
		}

	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	// 列表点击效果
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

	}

	/**
	 * Hides the map and shows either the driver list or the empty view, depending on whether the
	 * adapter holds any items.
	 */
	private void toDriverList() {
		mapFrame.setVisibility(View.GONE);
		if (adapter.list == null || adapter.list.size() == 0) {
			lv_driver.setVisibility(View.GONE);
			driverListEmptyView.setVisibility(View.VISIBLE);
		} else {
			lv_driver.setVisibility(View.VISIBLE);
			driverListEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		// Single dispatcher for the main-layout buttons and the float panel's close and page
		// controls.
		switch (v.getId()) {
		case R.id.ll_closed:
			hideSearch();
			break;
		case R.id.ll_page_left:
			// Scrolls the float panel to the previous page boundary computed by getScrollToX.
			mHorizontalScrollView.smoothScrollTo(computeScrollLeft(), 0);
			break;
		case R.id.ll_page_right:
			mHorizontalScrollView.smoothScrollTo(computeScrollRight(), 0);
			break;
		case R.id.move_right:
		case R.id.location_information:
			// Opens the address editor prefilled with the shown text; the pick comes back in
			// onActivityResult.
			Intent intent = new Intent(this, EditAddress.class);
			intent.putExtra("title",
					getString(R.string.edit_address_location));
			intent.putExtra("default_address", location_information
					.getText().toString());
			startActivityForResult(intent, Const.EDITE_ADDRESS_REQUEST_CODE);
			break;
		case R.id.call_for_me:
			// Address and car are checked before login. A logged-out user is sent to Login with a
			// callback that shows the confirm panel after login succeeds.
			if (TextUtils.isEmpty(currentAddress)) {
				ToastUtil.show(this, getResources()
						.getString(R.string.input_addr_pls));
			} else if (TextUtils.isEmpty(currentCarName)) {
				ToastUtil.show(this, getResources()
						.getString(R.string.input_carNo_pls));
			} else {
				if (!UserStatusManager.isLogin()) {
					intent = new Intent(this, Login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					LoginCallback.setCallback(new Runnable() {

						@Override
						public void run() {
							alterOfOrderSubmite();
						}
					});
				} else {
					alterOfOrderSubmite();
				}
			}

			break;
		case R.id.call_for_other:
			// Same login gate as above, but it ends in the coupon screen.
			if (!UserStatusManager.isLogin()) {
				intent = new Intent(this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				LoginCallback.setCallback(new Runnable() {

					@Override
					public void run() {
						callForOther();
					}
				});
			} else {
				callForOther();
			}

			break;
		case R.id.head_TitleMainMenuBtn:
			showMenu();
			break;
		case R.id.head_TitleBackBtn:
			// Toggles between map and list, swapping the title-bar icon to match the view now
			// shown.
			if (mapFrame.getVisibility() == View.VISIBLE) {
				find_driver_listormap.setVisibility(View.VISIBLE);
				toDriverList();
				switchMapListBtn.setBackgroundResource(R.drawable.icon_top3);
			} else {
				mapFrame.setVisibility(View.VISIBLE);
				find_driver_listormap.setVisibility(View.GONE);
				switchMapListBtn.setBackgroundResource(R.drawable.icon_top02);
			}

			break;
		case R.id.car_infor:
		case R.id.car_infor_right:
			// Opens the car editor prefilled with the current car when one is chosen.
			if (currentCarName == null
					|| TextUtils.isEmpty(currentCarName)) {
				EditCarInfo.startCarInfo(this, Const.EDITE_CARINFOR_REQUEST_CODE);
			} else {
				EditCarInfo.startCarInfo(this, Const.EDITE_CARINFOR_REQUEST_CODE,
						currentCarName);
			}
			break;

		case R.id.submitting_order:
			// Relies on currentOrder being set; every path that makes the banner visible assigns
			// it first. Waiting orders open the progress screen, WAIT_CONFIRM does nothing, and
			// any other state opens the order details.
			if ("WAIT".equals(currentOrder.getState())
					|| "STILL_WAIT".equals(currentOrder.getState())) {
				intent = new Intent(this, SubmitingOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", currentOrder);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if ("WAIT_CONFIRM".equals(currentOrder.getState())) {
				// 等待确认的订单不跳转
			} else {
				intent = new Intent();
				intent.setClass(this, OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId", currentOrder.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		case R.id.btn_submit_order:
			// The panel is hidden before submitting, so a second tap cannot resubmit from it.
			hideOrderSumit();
			callOrder();
			break;
		case R.id.btn_cancel_order:
			hideOrderSumit();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the appear animation and makes the confirm panel visible while it plays.
	 */
	private void showOrderSumit() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.order_submit_apper);
		submit_ensure.startAnimation(animation);
		submit_ensure.setVisibility(View.VISIBLE);
	}

	private void hideOrderSumit() {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.order_submit_disapper);
		submit_ensure.startAnimation(animation);
		// INVISIBLE keeps the panel's space in the layout while it is hidden.
		submit_ensure.setVisibility(View.INVISIBLE);
	}

	private void callOrder() {
		// Submits using the current car, the centre coordinates and the address text, so all three
		// must be set; the confirm panel is reached only after the address and car checks.
		SHService.submitOrder("1", currentCarName,
				latLonPoint.latitude, latLonPoint.longitude,
				currentAddress, submitOrderRespHandler());
	}

	private void callForOther() {
		Intent intent = new Intent(this, GiveCouponActivity.class);
		intent.putExtra("title", getString(R.string.give_coupon));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Acts on whether data is present; resultCode is not checked.
		switch (requestCode) {
		case Const.EDITE_CARINFOR_REQUEST_CODE:
			if (null != data) {
				CarInfo car = (CarInfo) data
						.getSerializableExtra("selected_CarInfo");
				if (car != null) {
					// Updates both the label and currentCarName, which submit and the detail
					// intents read.
					carName.setText(car.getName());
					currentCarName = car.getName();
				}
			}
			break;
		case Const.EDITE_ADDRESS_REQUEST_CODE:
			if (null != data) {
				Address address = (Address) data
						.getSerializableExtra("selected_address");
				if (address != null && aMap != null) {
					LatLng point = new LatLng(address.getLat(), address.getLng());//Geo范围内点
					// The picked address becomes the centre. The label and currentAddress take the
					// picked name now, and onRegeocodeSearched later replaces both with the
					// geocoded name.
					latLonPoint = point;
					getAddress(new LatLonPoint(latLonPoint.latitude,latLonPoint.longitude));
					SHService.getWorkers(point, 1000000, getWorksRespHandler());
					location_information.setText(address.getName());
					currentAddress = address.getName();
					// Marks the picked address with a destination pin titled with its name.
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(point);
					markerOption.title(address.getName());
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin_destination));
					aMap.addMarker(markerOption);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void alterOfOrderSubmite() {
		// Fills the confirm panel with the address and car that callOrder will send.
		showOrderSumit();
		tv_ensure_addr.setText(currentAddress);
		tv_ensure_carNo.setText(currentCarName);

	}

	/**
	 * Builds a standalone driver card view, using an inflater with a throwaway parent so the
	 * layout parameters are resolved.
	 */
	public View createDriverItem(final DriverInfo driverInfo) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.driver_logo, new LinearLayout(this));
		final TextView nameView = (TextView) view
				.findViewById(R.id.driver_name);
		RatingBar location_ratingBar = (RatingBar) view
				.findViewById(R.id.driver_location_ratingBar);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.driver_img);
		final TextView numberView = (TextView) view
				.findViewById(R.id.driver_number);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory()
				.cacheOnDisc().build();
		// The rating is parsed first, so a non-numeric star value throws and leaves the name,
		// number and avatar unset; the exception is only logged.
		try {
			Utils.setRating(location_ratingBar,
					Float.parseFloat(driverInfo.getStar()));
			if (!TextUtils.isEmpty(driverInfo.getRealName())) {
				nameView.setText(driverInfo.getRealName());
			}

			if (!TextUtils.isEmpty(driverInfo.getEmployeeNo())) {
				numberView.setText(driverInfo.getEmployeeNo());
			}
			imageView.setTag(driverInfo);

			ImageLoaderUtil.getImageLoader().loadImage(
					driverInfo.getHeadIcon(), options,
					new ImageLoaderUtilListener() {
						@Override
						public void onLoadingComplete(final String imageUri,
								final View loadedView, final Bitmap loadedBitmap) {


							try {
								// The avatar is reshaped by convertHeadPicture before display; a
								// failure keeps the default image.
								imageView.setImageBitmap(Utils
										.convertHeadPicture(loadedBitmap));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Builds a float-panel card. It matches createDriverItem without the employee number and adds
	 * a click that opens the driver's details.
	 */
	public View createFloatDriverItem(
			final DriverInfo driverInfo) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.driver_float_logo, new LinearLayout(this));
		final TextView nameView = (TextView) view
				.findViewById(R.id.driver_name);
		RatingBar location_ratingBar = (RatingBar) view
				.findViewById(R.id.driver_location_ratingBar);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.driver_img);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory()
				.cacheOnDisc().build();
		try {
			Utils.setRating(location_ratingBar,
					Float.parseFloat(driverInfo.getStar()));
			if (!TextUtils.isEmpty(driverInfo.getRealName())) {
				nameView.setText(driverInfo.getRealName());
			}
			imageView.setTag(driverInfo);

			ImageLoaderUtil.getImageLoader().loadImage(
					driverInfo.getHeadIcon(), options,
					new ImageLoaderUtilListener() {
						@Override
						public void onLoadingComplete(final String imageUri,
								final View loadedView, final Bitmap loadedBitmap) {
							DriverInfo tag = (DriverInfo) imageView
									.getTag();

							try {
								imageView.setImageBitmap(Utils
										.convertHeadPicture(loadedBitmap));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			// The click passes the same extras as the list and marker paths, then closes the
			// panel.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							DriverDetails.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", driverInfo);
					bundle.putDouble("lat", latLonPoint.latitude);
					bundle.putDouble("lng", latLonPoint.longitude);
					bundle.putString("carNO", currentCarName);
					bundle.putString("locationInfo", currentAddress);
					intent.putExtras(bundle);
					startActivity(intent);
					hideSearch();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * One receiver is registered once per filter, and all four actions reach the same onReceive; a
	 * single unregisterReceiver call in onDestroy removes all of its registrations.
	 */
	private void registGetuiReceiver() {
		// register your receiver
		IntentFilter cidFilter = new IntentFilter();
		cidFilter.addAction("GETUI_CLIENTID_BROADCAST");
		IntentFilter getuiMessageFilter = new IntentFilter();
		getuiMessageFilter.addAction("GETUI_ORDER_MESSAGE");
		IntentFilter getuiCancelFilter = new IntentFilter();
		getuiCancelFilter.addAction("GETUI_CANCEL_ORDER_MESSAGE");

		IntentFilter loginegisteFilter = new IntentFilter();
		loginegisteFilter.addAction("LOGIN_SUCCESS");

		registerReceiver(getuiReceiver, cidFilter);
		registerReceiver(getuiReceiver, getuiMessageFilter);
		registerReceiver(getuiReceiver, getuiCancelFilter);
		registerReceiver(getuiReceiver, loginegisteFilter);

	}

	/**
	 * Registers the main-UI refresh and invalid-login receivers, each with its own action.
	 */
	private void registupdateMainUIReceiver() {
		// register your receiver
		IntentFilter updateOrderListFilter = new IntentFilter();
		updateOrderListFilter.addAction("UPDATE_MAIN_UI_BROADCAST");
		registerReceiver(updateMainUI, updateOrderListFilter);
		
		IntentFilter invalidFilter = new IntentFilter();
		invalidFilter.addAction("INVALID_LOGIN");
		registerReceiver(invalidLogin, invalidFilter);
	}

	/**
	 * A success needs no action; server errors and failures are shown as toasts.
	 */
	public SHResponseHandler updateClientIdRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable throwable, final String responseString,
					final SHResponseJson response) {
				// Without a parsed response the network-error text is shown; otherwise the
				// response body is.
				if (response == null) {
					AppInfo.showToast(MainActivity.this, getString(R.string.net_error));
				} else if (response != null) {
					AppInfo.showToast(MainActivity.this, response.getBody());
				}
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String strResponse, final SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				System.out.println(strResponse);
				if (response.isSuccess()) {

				} else {
					AppInfo.showToast(MainActivity.this, response.getMsg());
				}
			}
		};
	}

	private final BroadcastReceiver getuiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// The client-id case is checked on its own, outside the if/else chain below.
			if (action.equals("GETUI_CLIENTID_BROADCAST")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String cid = intent.getStringExtra("clientid");
					if (cid == null || TextUtils.isEmpty(cid)) {

					} else {
						// The id is sent to the server only when logged in, but it is always saved
						// in the user info so that a later onCreate can send it.
						if (UserStatusManager.isLogin()) {
							SHService.updateClientId4Customer(cid,
									updateClientIdRespHandler());
						}
						UserInfo userInfo = UserStatusManager.getUserInfo();
						userInfo.setCid(cid);
						UserStatusManager.setUserInfo(userInfo);
					}
				}
			}

			if ("LOGIN_SUCCESS".equals(action)) {
				// After login the device registers for XG push under the user's phone number.
				regresitXG();
			} else if ("GETUI_CANCEL_ORDER_MESSAGE".equals(action)) {
				// A cancelled order hides the banner and drops currentOrder before telling the
				// user.
				submitting_order.setVisibility(View.GONE);
				currentOrder = null;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage("订单已取消");
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				alertDialog.show();
			} else if (action.equals("GETUI_ORDER_MESSAGE")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					final String msg = intent.getStringExtra("msg");

					final OrderDetailInfo odi = (OrderDetailInfo) intent
							.getSerializableExtra("Order");
					// The pushed order replaces currentOrder and sets the banner text. A paid
					// order hides the banner. Otherwise the state picks the branch: DEAL shows it
					// with the message, STILL_WAIT and WAIT_CONFIRM show it, UN_DEAL hides it with
					// the message, and an unpaid FINISH_WASHING offers the order details.
					currentOrder = odi;
					submitting_order.setText(Utils.state2Desc(odi.getState()));
					if ("PAID".equals(odi.getPayState())) {
						submitting_order.setVisibility(View.GONE);
					} else {
						if ("DEAL".equals(odi.getState())) {
							submitting_order.setVisibility(View.VISIBLE);
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MainActivity.this);
							alertDialog.setTitle("提示");
							alertDialog.setMessage(msg);
							alertDialog.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									});
							alertDialog.show();
						} else {
							if ("STILL_WAIT".equals(odi.getState())) {
								submitting_order.setVisibility(View.VISIBLE);
							}
							if ("WAIT_CONFIRM".equals(odi.getState())) {
								submitting_order.setVisibility(View.VISIBLE);
								// Skips the dialog when one is already open, so repeated pushes do
								// not stack prompts.
								if (isAskWait) {

								} else {
									isAskWait = true;
									AlertDialog.Builder alertDialog = new AlertDialog
											.Builder(MainActivity.this);
									alertDialog.setTitle("提示");
									alertDialog.setMessage("很抱歉,洗车员在忙碌中。是否继续等待？");
									alertDialog.setCancelable(false);
									alertDialog
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// Declining tells the server UN_DEAL and hides the
															// banner at once. On success, currentOrder is
															// updated, which is odi unless a newer message
															// replaced it.
															isAskWait = false;
															SHService
																	.continueWaitOrder(
																			odi.getId(),
																			"UN_DEAL",
																			new SHResponseHandler() {
																				@Override
																				public void onSuccess(
																						int statusCode,
																						Header[] headers,
																						String strResponse,
																						SHResponseJson response) {
																					currentOrder
																							.setState("UN_DEAL");
																					submitting_order
																							.setText(Utils
																									.state2Desc("UN_DEAL"));
																					submitting_order
																							.setVisibility(View.INVISIBLE);
																				}
																			});
															submitting_order
																	.setVisibility(View.INVISIBLE);
														}
													});
									alertDialog
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// Accepting tells the server STILL_WAIT and relabels
															// the banner on success; visibility is left
															// unchanged.
															isAskWait = false;
															SHService
																	.continueWaitOrder(
																			odi.getId(),
																			"STILL_WAIT",
																			new SHResponseHandler() {

																				@Override
																				public void onSuccess(
																						int statusCode,
																						Header[] headers,
																						String strResponse,
																						SHResponseJson response) {
																					currentOrder
																							.setState("STILL_WAIT");
																					submitting_order
																							.setText(Utils
																									.state2Desc("STILL_WAIT"));
																				}
																			});
														}
													});
									alertDialog.show();
								}

							}

							if ("UN_DEAL".equals(odi.getState())) {
								submitting_order
										.setVisibility(View.INVISIBLE);
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										MainActivity.this);
								alertDialog.setTitle("提示");
								alertDialog.setMessage(msg);
								alertDialog.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										});
								alertDialog.show();
							} else {
								// Trace: state FINISH_WASHING with pay state NOT_PAID fails the
								// PAID, DEAL, STILL_WAIT, WAIT_CONFIRM and UN_DEAL tests and lands
								// here, offering the order details. The banner's visibility is
								// left as it was.
								if ("FINISH_WASHING".equals(odi.getState())
										&& (!"PAID".equals(odi.getPayState()))) {
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(
											MainActivity.this);
									alertDialog.setTitle("提示");
									alertDialog
											.setMessage(R.string.car_wash_finishing);
									alertDialog.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Intent intent = new Intent();
													intent.setClass(
															MainActivity.this,
															OrderDetailActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("orderId",
															odi.getId());
													intent.putExtras(bundle);
													startActivity(intent);
													dialog.dismiss();
												}
											});
									alertDialog.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
												}
											});
									alertDialog.show();
								}
							}
						}

					}

				}

			}
		}
	};
	
	

	private final BroadcastReceiver updateMainUI = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Reloads the order banner and, only when no car is chosen yet, fills in the user's
			// common car, so a car the user picked is kept.
			getData();
			UserInfo userInfo = UserStatusManager.getUserInfo();
			if(userInfo.getCommonCarNO()!=null&&!TextUtils.isEmpty(userInfo.getCommonCarNO())){
				if(currentCarName==null||TextUtils.isEmpty(currentCarName)){
					carName.setText(userInfo.getCommonCarNO());
					currentCarName = userInfo.getCommonCarNO();
				}
			}
			
		}
	};
	
	private final BroadcastReceiver invalidLogin = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Logs out only while still logged in, so broadcasts after the first find the user
			// logged out and show no further dialog.
			if(UserStatusManager.isLogin()){
				UserStatusManager.logout();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage("登入失效或者在其他设备上登入");
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						});
				alertDialog.show();
			}
		}
	};
	
	
	

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Builds the address text from the first geocode match. The suffix is appended, then the
		// first occurrence of the province and of the city is removed; replaceFirst reads both as
		// regular expressions. A formatted address of province+city+street becomes street plus the
		// suffix.
		if (rCode == 0) {
			if (result != null
					&& result.getGeocodeAddressList().get(0) != null
					&& result.getGeocodeAddressList().get(0)
							.getFormatAddress() != null) {
				addressName = result.getGeocodeAddressList().get(0)
						.getFormatAddress()
						+ "附近";
				addressName = addressName.replaceFirst(result
						.getGeocodeAddressList().get(0).getProvince(), "");
				addressName = addressName.replaceFirst(result
						.getGeocodeAddressList().get(0).getCity(), "");
				location_information.setText(addressName);
				currentAddress = addressName;
			} else {
				ToastUtil.show(MainActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(MainActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(MainActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(MainActivity.this, getString(R.string.error_other)
					+ rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Same address trimming as onGeocodeSearched. The name is also published app-wide with
		// latLonPoint as it is when the result arrives, which is the current centre.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress()
						.getFormatAddress()
						+ "附近";
				addressName = addressName.replaceFirst(result
						.getRegeocodeAddress().getProvince(), "");
				addressName = addressName.replaceFirst(result
						.getRegeocodeAddress().getCity(), "");
				location_information.setText(addressName);
				currentAddress = addressName;
				Address current = new Address();
				current.setName(addressName);
				current.setLat(latLonPoint.latitude);
				current.setLng(latLonPoint.longitude);
				ApplicationStatusManager.setCurrentAddress(current);
			} else {
				ToastUtil.show(MainActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(MainActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(MainActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(MainActivity.this, getString(R.string.error_other)
					+ rCode);
		}

	}

	/**
	 * 提交订单handler
	 */
	public SHResponseHandler submitOrderRespHandler() {
		// Reports failures as toasts. On success it parses the order, labels the banner and stores
		// currentOrder, then acts by state.
		return new SHResponseHandler() {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable throwable, final String responseString,
					final SHResponseJson response) {
				if (response == null) {
					AppInfo.showToast(MainActivity.this, getString(R.string.net_error));
				} else {
					ToastUtil.show(MainActivity.this, response.getBody());
				}
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String strResponse, final SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				System.out.println(strResponse);
				if (response.isSuccess()) {
					OrderDetailInfo order = JSON.parseObject(
							response.getBody(),
							OrderDetailInfo.class);

					submitting_order.setText(Utils.state2Desc(order.getState()));
					currentOrder = order;
					// WAIT_CONFIRM gets the keep-waiting prompt; waiting states open the progress
					// screen; other states only update the banner text.
					if (order.getState().equals("WAIT_CONFIRM")) {
						waitConfirmHandle(order);
					} else if ("WAIT".equals(order.getState())
							|| "STILL_WAIT".equals(order.getState())) {

						Intent intent = new Intent(MainActivity.this,
								SubmitingOrderActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", order);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				} else {
					ToastUtil.show(MainActivity.this, response.getMsg());

				}
			}
		};
	}

	/**
	 * Loads the avatar, then renders an overlay view to a bitmap and adds it as this driver's
	 * marker. The try only covers starting the load; the callback runs later and is outside it.
	 */
	public void createDriverBitmap(final Context context,
			final DriverInfo driverInfo) {
		try {
			ImageLoaderUtil.getImageLoader().loadImage(
					driverInfo.getHeadIcon(), options,
					new ImageLoaderUtilListener() {
						@Override
						public void onLoadingComplete(final String imageUri,
								final View loadedView, final Bitmap loadedBitmap) {
							// A null bitmap adds no marker, so that driver is missing from marks
							// and markerDriverInfo.
							if (loadedBitmap != null) {
								View view = LayoutInflater.from(context)
										.inflate(R.layout.overlay_driver, null);
								final TextView nameView = (TextView) view
										.findViewById(R.id.driver_location_name);
								final TextView numberView = (TextView) view
										.findViewById(R.id.driver_location_number);
								RatingBar location_ratingBar = (RatingBar) view
										.findViewById(R.id.driver_location_ratingBar);
								final ImageView imageView = (ImageView) view
										.findViewById(R.id.driver_img);
								final ImageView bgImageView = (ImageView) view
										.findViewById(R.id.img_back);

								// ONLINE drivers get the green background; any other state gets
								// orange.
								if (driverInfo.getState().equals("ONLINE")) {
									bgImageView
											.setImageResource(R.drawable.overlay_green);
								} else {
									bgImageView
											.setImageResource(R.drawable.overlay_orange);
								}
								imageView.setImageBitmap(Utils
										.convertHeadPicture(loadedBitmap));
								if (!TextUtils.isEmpty(driverInfo
										.getEmployeeNo())) {
									numberView.setText(driverInfo
											.getEmployeeNo());
								}
								nameView.setText(driverInfo.getRealName());
								Utils.setRating(location_ratingBar,
										Float.parseFloat(driverInfo
												.getStar()));
								Bitmap markerBitmap = Utils
										.convertViewToBitmap(view);

								// The first rendered overlay fixes the app-wide marker size that
								// getOverlappingDrivers uses; later overlays are assumed to share
								// it.
								if (AppInfo.driverOverlayHeight == 0) {
									AppInfo.driverOverlayWidth = markerBitmap
											.getWidth();
									AppInfo.driverOverlayHeight = markerBitmap
											.getHeight();
								}

								MarkerOptions markerOption = new MarkerOptions();
								// The driver's coordinates arrive as strings and are parsed here;
								// a malformed value throws inside the callback.
								markerOption.position(new LatLng(Double
										.valueOf(driverInfo.getLat()),
										Double.valueOf(driverInfo.getLng())));
								markerOption.draggable(true);
								markerOption
										.icon(BitmapDescriptorFactory
												.fromBitmap(markerBitmap));

								Marker marker = aMap
										.addMarker(markerOption);

								// Registered only after the marker is on the map, so onMarkerClick
								// finds it only once the avatar has loaded.
								marks.add(marker);
								markerDriverInfo.put(marker,
										driverInfo);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the first page of this user's orders that are still active and not yet paid. A
	 * logged-out user just has the banner hidden.
	 */
	private void getData() {
		List<String> orderStates = Lists.newArrayList(
				"STILL_WAIT", "WAIT_CONFIRM", "WAIT", "DEAL", "START_OFF",
				"WASHING", "ARRIVED", "FINISH_WASHING");
		List<String> payStates = Lists.newArrayList("NOT_PAID",
				"PAYING", "FAIL_PAID");
		if (UserStatusManager.isLogin()) {
			SHService.getOrders(Const.PAGE_SIZE, 1, orderStates, payStates,
					getOrdersRespHandler());
		} else {
			submitting_order.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取数据handler
	 */
	public SHResponseHandler getOrdersRespHandler() {
		// Failures are shown as toasts; a failed request leaves the banner and currentOrder as
		// they were.
		return new SHResponseHandler() {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable throwable, final String responseString,
					final SHResponseJson response) {
				if (response == null) {
					AppInfo.showToast(MainActivity.this, getString(R.string.net_error));
				} else {
					AppInfo.showToast(MainActivity.this, response.getBody());
				}
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String strResponse, final SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response.isSuccess()) {
					try {
						PageBody<OrderDetailInfo> page = JSON
								.parseObject(
										response.getBody(),
										new TypeReference<PageBody<OrderDetailInfo>>() {
										});
						if (page != null) {
							List<OrderDetailInfo> orders = new ArrayList<OrderDetailInfo>();
							orders.addAll(page.getPageData());
							if (orders.size() > 0) {
								// The first order on the page becomes currentOrder and is shown on
								// the banner; an empty or null page hides the banner.
								currentOrder = orders.get(0);
								if (currentOrder != null) {
									submitting_order.setText(Utils
											.state2Desc(currentOrder.getState()));
									submitting_order
											.setVisibility(View.VISIBLE);

									if ("WAIT_CONFIRM".equals(
											currentOrder.getState())) {
										submitting_order
												.setVisibility(View.VISIBLE);
										// Same guarded keep-waiting prompt as the push receiver;
										// its responses update currentOrder.
										if (isAskWait) {

										} else {
											isAskWait = true;
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(
													MainActivity.this);
											alertDialog.setTitle("提示");
											alertDialog
													.setMessage("很抱歉,洗车员在忙碌中。是否继续等待？");
											alertDialog.setCancelable(false);
											alertDialog
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	isAskWait = false;
																	SHService
																			.continueWaitOrder(
																					currentOrder
																							.getId(),
																					"UN_DEAL",
																					new SHResponseHandler() {
																						@Override
																						public void onSuccess(
																								int statusCode,
																								Header[] headers,
																								String strResponse,
																								SHResponseJson response) {
																							currentOrder
																									.setState("UN_DEAL");
																							submitting_order
																									.setText(Utils
																											.state2Desc("UN_DEAL"));
																							submitting_order
																									.setVisibility(View.INVISIBLE);
																						}
																					});
																	submitting_order
																			.setVisibility(View.INVISIBLE);
																}
															});
											alertDialog
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	isAskWait = false;
																	SHService
																			.continueWaitOrder(
																					currentOrder
																							.getId(),
																					"STILL_WAIT",
																					new SHResponseHandler() {

																						@Override
																						public void onSuccess(
																								int statusCode,
																								Header[] headers,
																								String strResponse,
																								SHResponseJson response) {
																							currentOrder
																									.setState("STILL_WAIT");
																							submitting_order
																									.setText(Utils
																											.state2Desc("STILL_WAIT"));
																						}
																					});
																}
															});
											alertDialog.show();
										}

									}
								} else {
									submitting_order.setVisibility(View.GONE);
								}

							} else {
								submitting_order.setVisibility(View.GONE);
							}
						} else {
							submitting_order.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					AppInfo.showToast(MainActivity.this, response.getMsg());
				}
			}
		};
	}

	/**
	 * Finds drivers whose marker boxes cover more than half of the given driver's box on screen,
	 * the given driver included.
	 */
	private List<DriverInfo> getOverlappingDrivers(
			final DriverInfo driverInfo) {
		ArrayList<DriverInfo> overlapping = new ArrayList<DriverInfo>();

		Projection projection = aMap.getProjection();
		Point point1 = projection.toScreenLocation(new LatLng(Double
				.valueOf(driverInfo.getLat()), Double.valueOf(driverInfo
				.getLng())));
		// Both points get the same offset, so the differences compared below are just the screen
		// distance between the two coordinates.
		point1.x -= (AppInfo.driverOverlayWidth / 2);
		point1.y -= AppInfo.driverOverlayHeight;

		for (DriverInfo driber : drivers) {
			Point point2 = projection.toScreenLocation(new LatLng(Double
					.valueOf(driber.getLat()), Double.valueOf(driber.getLng())));
			point2.x -= (AppInfo.driverOverlayWidth / 2);
			point2.y -= AppInfo.driverOverlayHeight;
			// Example with a 100×120 px box: dx=20, dy=20 gives 80×100=8000 > 6000, so they
			// overlap; dx=30, dy=50 gives 70×70=4900, so they do not.
			if (Math.abs(point1.x - point2.x) < AppInfo.driverOverlayWidth
					&& Math.abs(point1.y - point2.y) < AppInfo.driverOverlayHeight) {
				int overlapWidth = AppInfo.driverOverlayWidth
						- Math.abs(point1.x - point2.x);
				int overlapHeight = AppInfo.driverOverlayHeight
						- Math.abs(point1.y - point2.y);
				// 重叠面积超过一半时视为重叠
				if (overlapWidth * overlapHeight > (AppInfo.driverOverlayWidth * AppInfo.driverOverlayHeight) / 2) {
					overlapping.add(driber);
				}
			}
		}
		return overlapping;
	}

	/**
	 * Needs at least two drivers. The passed list is reversed in place before being copied into
	 * mFloatDrivers. The container is emptied by hideSearch, not here.
	 */
	public void showDrivers(final List<DriverInfo> drivers) {
		if (drivers.size() > 1) {
			mRootView.setVisibility(View.VISIBLE);
			mFloatDrivers.clear();
			Collections.reverse(drivers);
			mFloatDrivers.addAll(drivers);
			ViewGroup.LayoutParams layoutParams = mHorizontalScrollView
					.getLayoutParams();
			// Two cards fit a 142dp viewport without scrolling; three or more use 218dp and
			// scroll.
			if (drivers.size() == 2) {
				mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
				layoutParams.width = SizeUtils.dp2px(JXCApp.getInstance(), 142);
			} else {
				layoutParams.width = SizeUtils.dp2px(JXCApp.getInstance(), 218);
			}

			mHorizontalScrollView.setLayoutParams(layoutParams);

			int count = drivers.size();
			for (int i = 0; i < count; i++) {
				View view = createFloatDriverItem(drivers.get(i));
				mDriversContainer.addView(view);
				// Every card after the first gets a 10dp left gap.
				if (i > 0) {
					LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view
							.getLayoutParams();
					layoutParam.leftMargin = SizeUtils.dp2px(
							JXCApp.getInstance(), 10);
					view.setLayoutParams(layoutParam);
				}
				// Only the first three cards animate, starting 100, 200 and 300 ms in.
				if (i < 3) {
					Animation animation = AnimationUtils.loadAnimation(this,
							R.anim.driver_item_disapper);
					animation.setStartOffset(i * 100 + 100);
					view.startAnimation(animation);
				}
			}

			// Removing before adding keeps the root from being attached twice when the panel is
			// shown again.
			driverFloat.removeView(mRootView);
			driverFloat.addView(mRootView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mHorizontalScrollView.setHorizontalScrollBarEnabled(true);
			mHorizontalScrollView.smoothScrollTo(0, 0);
			checkScrollBar();
			if (drivers.size() > 3)
				showRightScrollBar();
			else
				hideRightScrollBar();
		}

	}

	private void initDriverFloat() {
		// The float panel is inflated once and reused; a touch on its backdrop closes it through
		// onTouch.
		mRootView = (LinearLayout) View.inflate(this, R.layout.drivers_float,
				null);
		mHorizontalScrollView = (JXCHorizontalScrollView) mRootView
				.findViewById(R.id.hs_drivers);
		mDriversContainer = (LinearLayout) mRootView
				.findViewById(R.id.ll_driver_continers);
		mRootView.setOnTouchListener(this);
		mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		mHorizontalScrollView.setScrollLIstener(this);
		mCLosed = (LinearLayout) mRootView.findViewById(R.id.ll_closed);
		mLinearLayoutPageLeft = (LinearLayout) mRootView
				.findViewById(R.id.ll_page_left);
		mLinearLayoutPageRight = (LinearLayout) mRootView
				.findViewById(R.id.ll_page_right);
		mCLosed.setOnClickListener(this);
		mLinearLayoutPageLeft.setOnClickListener(this);
		mLinearLayoutPageRight.setOnClickListener(this);
		mRootView.setOnTouchListener(this);
	}

	/**
	 * The click listener is dropped too, so the hidden arrow's area no longer pages.
	 */
	private void hideLeftScrollBar() {
		mLinearLayoutPageLeft.setVisibility(View.INVISIBLE);
		mLinearLayoutPageLeft.setOnClickListener(null);
	}

	private void hideRightScrollBar() {
		mLinearLayoutPageRight.setVisibility(View.INVISIBLE);
		mLinearLayoutPageRight.setOnClickListener(null);
	}

	private void showLeftScrollBar() {
	}

	private void showRightScrollBar() {
	}

	/**
	 * A scroll past 0 hides the right arrow. At position 0, a content width no larger than the
	 * viewport hides the left arrow.
	 */
	private void checkScrollBar() {
		if (mHorizontalScrollView.getScrollX() > 0) {
			showLeftScrollBar();
			hideRightScrollBar();
		} else if (mHorizontalScrollView.getScrollX()
				+ mHorizontalScrollView.getWidth() >= mHorizontalScrollView
				.getChildAt(0).getWidth()) {
			showRightScrollBar();
			hideLeftScrollBar();
		}
	}

	private int computeScrollLeft() {
		return getScrollToX(mHorizontalScrollView.getScrollX(), true);
	}

	private int computeScrollRight() {
		return getScrollToX(mHorizontalScrollView.getScrollX(), false);
	}

	/**
	 * Pages are 76dp wide. Going left from an exact boundary steps back one pixel first, so it
	 * lands on the previous page: with pageWidth 228, 456 becomes 455 and then 228. A mid-page 300
	 * also gives 228, and 0 stays 0.
	 */
	private int getScrollToX(int scrollX, boolean left) {
		int pageWidth = SizeUtils.dp2px(JXCApp.getInstance(), 76);
		if (left) {
			if (scrollX % pageWidth == 0) {
				scrollX--;
			}
			return ((scrollX / pageWidth) * pageWidth);
		} else {
			// Going right from an exact boundary steps forward one pixel, so it moves a full page:
			// 456 becomes 457 and then 684. A mid-page 300 rounds up to 456.
			if (scrollX % pageWidth == 0) {
				scrollX++;
			}
			return ((scrollX / pageWidth) * pageWidth + ((scrollX
					% pageWidth > 0) ? pageWidth : 0));
		}

	}

	@Override
	public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		checkScrollBar();
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		hideSearch();
		return true;
	}

	/**
	 * Hides the panel and drops its cards, so the next showDrivers starts from an empty container.
	 */
	public boolean hideSearch() {
		mRootView.setVisibility(View.GONE);
		mFloatDrivers.clear();
		mDriversContainer.removeAllViews();
		return false;
	}

	/**
	 * Registers for XG push with the user's phone as the account. Both outcomes log, store the
	 * text in m and send it once; on success the token is kept for HandlerExtension to upload.
	 */
	private void regresitXG() {

		Handler handler = new HandlerExtension(this);
		m = handler.obtainMessage();
		XGPushManager.registerPush(this.getApplicationContext(),
				UserStatusManager.getUserInfo().getPhone(),new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w("TPush", "+++ register push sucess. token:" + data);
						m.obj = "+++ register push sucess. token:" + data;
						m.sendToTarget();
						xgToken = String.valueOf(data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w("TPush", "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:"
								+ msg);
						m.obj = "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg;
						m.sendToTarget();
					}
				});
	}

	/**
	 * Holds the activity weakly so a pending message does not keep it alive. It uploads the stored
	 * token when one is present and logs the message text.
	 */
	static class HandlerExtension extends Handler {
		WeakReference<MainActivity> mActivity;

		HandlerExtension(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			MainActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new MainActivity();
			}
			if (msg != null) {
				if (!theActivity.xgToken.isEmpty()) {
					SHService.updateXgClientId(theActivity.xgToken,
							new SHResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										String responseString,
										SHResponseJson response) {

								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String strResponse,
										SHResponseJson response) {
									System.out.println(strResponse);
									super.onSuccess(statusCode, headers,
											strResponse, response);

								}
							});
				}
				Log.w("TPush", msg.obj.toString());
			}
		}
	}

	/**
	 * The order status banner; its text and visibility follow currentOrder.
	 */
	private TextView submitting_order;
	
	/**
	 * Shows the banner for the submitted order and, for WAIT_CONFIRM, the guarded keep-waiting
	 * prompt. Its answers update odi, the same object stored in currentOrder by the submit
	 * handler.
	 */
	private void waitConfirmHandle(final OrderDetailInfo odi){
		submitting_order.setText(Utils.state2Desc(odi.getState()));
		if ("WAIT_CONFIRM".equals(odi.getState())) {
			submitting_order.setVisibility(View.VISIBLE);
			if (isAskWait) {

			} else {
				isAskWait = true;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage("很抱歉,洗车员在忙碌中。是否继续等待？");
				alertDialog.setCancelable(false);
				alertDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAskWait = false;
								SHService.continueWaitOrder(odi.getId(),
										"UN_DEAL", new SHResponseHandler() {
											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String strResponse,
													SHResponseJson response) {
												odi.setState("UN_DEAL");
												submitting_order.setText(Utils
														.state2Desc("UN_DEAL"));
												submitting_order
														.setVisibility(View.INVISIBLE);
											}
										});
								submitting_order
										.setVisibility(View.INVISIBLE);
							}
						});
				alertDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isAskWait = false;
								SHService.continueWaitOrder(odi.getId(),
										"STILL_WAIT", new SHResponseHandler() {

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													String strResponse,
													SHResponseJson response) {
												odi
														.setState("STILL_WAIT");
												submitting_order.setText(Utils
														.state2Desc("STILL_WAIT"));
											}
										});
							}
						});
				alertDialog.show();
			}

		}
		
	}

}
