/*
 * Shows a map with the user's position while an order waits, and lets the user cancel it. onCreate
 * sets up the map and buttons, reads the order from the launching intent, closes the screen if the
 * order is no longer waiting, and registers a receiver that closes the screen when a
 * GETUI_ORDER_MESSAGE broadcast arrives. The map drives location through the LocationSource pair
 * activate/deactivate, which start and stop an AMap location manager. The cancel button sends the
 * order id to SHService. A successful reply broadcasts UPDATE_MAIN_UI_BROADCAST so the main screen
 * refreshes, then this screen closes.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ToastUtil;

import org.apache.http.Header;

public class SubmitingOrderActivity extends Activity implements
		LocationSource, AMapLocationListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	
	private LocationManagerProxy mAMapLocationManager;
	private Button cancelOrder;
	private Button head_TitleMainMenuBtn;
	private Button head_TitleBackBtn;
	
	private final TextView carName = null;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to the map only
	 * while this is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * Order passed in under the "order" extra; its state decides whether the screen stays open and
	 * its id is what the cancel request sends.
	 */
	private OrderDetailInfo currentOrder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitting_order);
		initView(savedInstanceState);
		TextView tv_text = (TextView) findViewById(R.id.head_cneter_text);
		tv_text.setText(R.string.current_order);
		if (getIntent() != null) {
			initData(getIntent());
		}
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		registGetuiReceiver();
	}
	
	private void registGetuiReceiver(){
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("GETUI_ORDER_MESSAGE");
    	registerReceiver(getuiReceiver, filter);
    }
	
	/**
	 * Any broadcast with the GETUI_ORDER_MESSAGE action closes this screen, whatever extras it
	 * carries.
	 */
	private final BroadcastReceiver getuiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			SubmitingOrderActivity.this.finish();
		}
	};

	private void initData(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			currentOrder = (OrderDetailInfo) bundle.getSerializable("order");
			
		}
		// The screen stays only for orders in state WAIT or STILL_WAIT; any other state closes it.
		// finish() does not end onCreate, so the title text and receiver registration after
		// initData still run.
		if(!"WAIT".equals(currentOrder.getState())&&!"STILL_WAIT".equals(currentOrder.getState())){
			finish();
		}
	}

	private void initView(Bundle savedInstanceState) {
		// 加载地图控件
		mapView = (MapView) findViewById(R.id.map);
		// The map view needs every lifecycle callback from the activity, which is why onResume,
		// onPause, onSaveInstanceState and onDestroy each forward to it.
		mapView.onCreate(savedInstanceState);
		initMap();

		head_TitleMainMenuBtn = (Button) findViewById(R.id.head_TitleMainMenuBtn);
		head_TitleBackBtn = (Button) findViewById(R.id.head_TitleBackBtn);
		head_TitleBackBtn.setVisibility(View.GONE);
		head_TitleMainMenuBtn.setBackgroundResource(R.drawable.btn_back_bg);
		
		head_TitleMainMenuBtn.setOnClickListener(this);
		
		cancelOrder = (Button) findViewById(R.id.call_for_other);
		cancelOrder.setOnClickListener(this);

	}


	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null check limits setUpMap to one run per map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Enabling the location layer makes the map call activate on this LocationSource, which is
		// what starts the location requests.
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the screen is hidden; deactivate also drops the manager, so
		// a later activate builds a new one.
		deactivate();
		

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		unregisterReceiver(getuiReceiver);

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix reaches the map only while a listener is attached and the fix reports error code
		// 0; failed fixes are dropped without notice.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			}
		}
	}

	/**
	 * These platform Location callbacks are required by the listener interface and do nothing;
	 * updates arrive through the AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {
		

	}

	@Override
	public void onProviderDisabled(String provider) {
		

	}

	@Override
	public void onProviderEnabled(String provider) {
		

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// The manager is created only when none exists, so a repeated activate just swaps the
			// listener. Requests use the "lbs" provider with a 60 * 1000 = 60000 ms interval and a
			// distance threshold of 10.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {
		// initView attaches this listener to the title menu button and to call_for_other. The
		// address cases open EditAddress and expect a result under EDITE_ADDRESS_REQUEST_CODE.
		switch (v.getId()) {
		case R.id.move_right:
		case R.id.location_information:
			Intent intent = new Intent(this, EditAddress.class);
			intent.putExtra("title", getString(R.string.edit_address_location));
			startActivityForResult(intent, Const.EDITE_ADDRESS_REQUEST_CODE);
			break;
		case R.id.call_for_other:
			// Cancels the current order; cancleOrdersRespHandler handles the reply.
			SHService.cancelOrderDetail(currentOrder.getId(), cancleOrdersRespHandler());
			break;
		case R.id.head_TitleMainMenuBtn:
			finish();
			break;
		

		default:
			break;
		}

	}

	/**
	 * Handles the reply to the cancel request. On success, UPDATE_MAIN_UI_BROADCAST tells the main
	 * screen to refresh and this screen closes. A reply flagged unsuccessful only shows its
	 * message, leaving the screen open. A failure with a parsed reply shows its body and closes
	 * the screen. A failure with no reply shows the network error and stays open.
	 */
	public SHResponseHandler cancleOrdersRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SHResponseJson shResponseData) {
				if (shResponseData == null) {
					AppInfo.showToast(SubmitingOrderActivity.this,
							getString(R.string.net_error));
				} else {
					AppInfo.showToast(SubmitingOrderActivity.this,
							shResponseData.getBody());
					finish();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SHResponseJson shResponseData) {
				super.onSuccess(statusCode, headers, responseString,
						shResponseData);
				if (shResponseData == null) {
					AppInfo.showToast(SubmitingOrderActivity.this,
							getString(R.string.net_error));
				} else if (shResponseData.isSuccess()) {
					Intent intentMain = new Intent("UPDATE_MAIN_UI_BROADCAST");
                    sendBroadcast(intentMain);
					finish();
				} else {
					AppInfo.showToast(SubmitingOrderActivity.this,
							shResponseData.getMsg());
				}

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Only car-selection results are handled: the chosen CarInfo comes back under
		// "selected_CarInfo" and its name goes to carName. Other request codes, including the
		// address request, fall through to default.
		case Const.EDITE_CARINFOR_REQUEST_CODE:
			if (data != null) {
				CarInfo curCarInfo = (CarInfo) data
						.getSerializableExtra("selected_CarInfo");
				if (curCarInfo != null) {
					carName.setText(curCarInfo.getName());
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Follows the same reply pattern as the cancel handler, but success neither closes the screen
	 * nor broadcasts. Only a reply flagged unsuccessful shows its message.
	 */
	public SHResponseHandler submitOrderRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SHResponseJson shResponseData) {
				if (shResponseData == null) {
					AppInfo.showToast(SubmitingOrderActivity.this,
							getString(R.string.net_error));
				} else {
					ToastUtil.show(SubmitingOrderActivity.this,
							shResponseData.getBody());
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString, SHResponseJson shResponseData) {
				super.onSuccess(statusCode, headers, responseString,
						shResponseData);
				System.out.println(responseString);
				if (!shResponseData.isSuccess()) {
					AppInfo.showToast(SubmitingOrderActivity.this,
							shResponseData.getMsg());
				}

			}
		};
	}
}
