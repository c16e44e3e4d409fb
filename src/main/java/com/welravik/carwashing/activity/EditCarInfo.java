/*
 * Lets the user type a car number or pick one from saved history, and returns it to the caller as
 * a CarInfo. The list shows CarInforManager history and is reloaded whenever the input is cleared;
 * swiping an entry deletes it and saves the remaining list. Tapping an entry or either title
 * button goes through onSelectedCarInfo, which sets the result, adds named entries to history and
 * closes.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.SwipeAdapter;
import com.welravik.carwashing.beans.CarInfo;
import com.welravik.carwashing.data.CarInforManager;
import com.welravik.carwashing.util.Utils;
import com.welravik.carwashing.widgets.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class EditCarInfo extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Backing list of the swipe adapter, and also what CarInforManager.save persists after a swipe
	 * delete.
	 */
	private final List<CarInfo> carInfoes = new ArrayList<CarInfo>();
	private SwipeListView lvCarInfoes;
	private EditText carText;
	private SwipeAdapter adapter;
	private View viewNoData;
    private Button right=null;
    private Button left =null;
	/**
	 * The list is cleared only when page and pageCount are both 0. Otherwise newCarInfos is
	 * appended.
	 */
	private void addData(List<CarInfo> newCarInfos, int page, int pageCount){
		if(page==0 && pageCount==0){
			carInfoes.clear();
		}
		if(newCarInfos!=null && newCarInfos.size()>0){
			carInfoes.addAll(newCarInfos);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initData() {
		adapter = new SwipeAdapter(this, carInfoes, lvCarInfoes.getRightViewWidth());
		lvCarInfoes.setAdapter(adapter);
		// The swipe button removes the entry at position, rebinds the adapter and saves the
		// shortened list at once, so the deletion is kept.
		adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v, final int position) {
				carInfoes.remove(position);
				adapter.setData(carInfoes);
				lvCarInfoes.setAdapter(adapter);
				CarInforManager.save(carInfoes);
			}
		});

		// The screen opens on saved history.
		addData(CarInforManager.getHistories(), 0, 0);
		viewNoData.setVisibility(View.GONE);
	}

	private void initView(String carNo) {
		carText = (EditText) findViewById(R.id.car_infor_input);
		lvCarInfoes = (SwipeListView) findViewById(R.id.lv_addresses);
		viewNoData = findViewById(R.id.view_no_data);
		lvCarInfoes.setOnItemClickListener(this);
		right = (Button) findViewById(R.id.btn_Right);
		left = (Button) findViewById(R.id.btn_Left);
		right.setOnClickListener(this);
		left.setOnClickListener(this);
		// The text is pre-filled before the watcher is added, so the pre-fill does not run
		// onTextChanged.
		if(carNo!=null && !TextUtils.isEmpty(carNo))
		carText.setText(carNo);
		carText.addTextChangedListener(this);
	}

	/**
	 * Returns result code 100 with selected_CarInfo and adds entries that have a name to history.
	 */
	private void onSelectedCarInfo(CarInfo carInfo) {
		if (carInfo != null) {
			Utils.hideKeyboard(this);
			Intent intent = new Intent();
			intent.putExtra("selected_CarInfo", carInfo);
			setResult(100, intent);
			if (carInfo.getName() != null) {
				CarInforManager.addToHistories(carInfo);
			}
		}
		// The screen closes even when carInfo is null.
		finish();
	}

	public static void startCarInfo(Activity activity, int requestCode) {
		Intent intent = new Intent(activity,
				com.welravik.carwashing.activity.EditCarInfo.class);
		activity.startActivityForResult(intent, requestCode);
	}
	/**
	 * Passes carNo as the "carNo" extra so the input opens pre-filled.
	 */
	public static void startCarInfo(Activity activity, int requestCode, String carNo) {
		Intent intent = new Intent(activity,
				com.welravik.carwashing.activity.EditCarInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("carNo", carNo);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Puts default_CarInfo in as an extra, while onCreate pre-fills only from carNo.
	 */
	public static void startCarInfo(Fragment fragment,
			CarInfo defaultCarInfo, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				com.welravik.carwashing.activity.EditCarInfo.class);
		intent.putExtra("default_CarInfo", defaultCarInfo);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_carinfor);
		setTopTopic(getResources().getString(R.string.car_infor));
		// The left label is empty and the right label is the OK string.
		setBtnText("",getResources().getString(R.string.ok));
		String carNo=null;
		if(getIntent()!=null)
		 carNo = getIntent().getStringExtra("carNo");
		initView(carNo);
		initData();		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				carText.requestFocus();
				Utils.showKeyboard(EditCarInfo.this, carText);
			}
		}, 500);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes carInfoes directly.
		CarInfo carInfo = carInfoes.get(position);
		onSelectedCarInfo(carInfo);
	}

	@Override
	public void onTextChanged(CharSequence c, int i, int j, int t) {
		try {
			// Only blank input acts here. The first addData just refreshes, then removeAll and the
			// (0, 0) call reload history. Non-blank text leaves the list as it is.
			if (TextUtils.isEmpty(carText.getText().toString().trim())) {

				addData(CarInforManager.getHistories(), 0,
						1);
				adapter.removeAll();
				addData(CarInforManager.getHistories(), 0,
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Right:
			// Either button returns whatever is typed, blank included, as a new CarInfo through
			// onSelectedCarInfo.
			String s =carText.getText().toString();
			CarInfo carInfo = new CarInfo();
			carInfo.setName(s);
			onSelectedCarInfo(carInfo);
			break;
		case R.id.btn_Left:
			 s =carText.getText().toString();
			carInfo = new CarInfo();
			carInfo.setName(s);
			onSelectedCarInfo(carInfo);
			break;
		}
		
	}
}
