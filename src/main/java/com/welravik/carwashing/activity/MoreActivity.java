/*
 * Shows a fixed menu of entries built in code: protocol, version update, service number, business
 * cooperation and about us. Position 1 checks for an app update, position 2 places a phone call,
 * and the other positions open the entry's page with JXCWebView. The back button closes the
 * screen.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.MoreAdapter;
import com.welravik.carwashing.beans.MoreInfo;
import com.welravik.carwashing.data.UpdateManager;
import com.welravik.carwashing.widgets.MoreFooterListView;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The order in which initData adds entries fixes their positions, and the click handler in
	 * initView picks its action from those positions, so adding or reordering entries changes what
	 * each row does.
	 */
	private final List<MoreInfo> entries = new ArrayList<MoreInfo>();
	private MoreFooterListView lvEntries;
	private View viewNoData;
	private MoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_more);
		initView();
		// Must come after initView, because initData uses lvEntries and viewNoData, which
		// initView looks up.
		initData();
	}

	/**
	 * The list is fixed and needs no network, so the footer is removed and the no-data view is
	 * hidden as soon as the adapter is set.
	 */
	private void initData() {
		MoreInfo ci = new MoreInfo();
		ci.setName(getResources().getString(R.string.protlcol));
		ci.setImageId(R.drawable.more_icon01);
		ci.setId("1111");
		ci.setUri("http://wap.carwash.example/?mod=xiyi&id=34");
		entries.add(ci);
		ci = new MoreInfo();
		ci.setName(getResources().getString(R.string.version_updation));
		ci.setImageId(R.drawable.more_icon03);
		ci.setId("1113");
		// Shows the installed versionName next to the update entry; getVersion may return null.
		ci.setVersion(getVersion());
		ci.setUri("http://wap.carwash.example");
		entries.add(ci);
		ci = new MoreInfo();
		ci.setName(getResources().getString(R.string.service_number));
		ci.setImageId(R.drawable.more_icon04);
		ci.setId("1114");
		ci.setUri("http://wap.carwash.example");
		entries.add(ci);
		ci = new MoreInfo();
		ci.setName(getResources().getString(R.string.businiss_cooperation));
		ci.setImageId(R.drawable.more_icon05);
		ci.setId("1115");
		ci.setUri("http://wap.carwash.example/?mod=sjhz&id=62");
		entries.add(ci);
		ci = new MoreInfo();
		ci.setName(getResources().getString(R.string.about_us));
		ci.setImageId(R.drawable.more_icon06);
		ci.setId("1116");
		ci.setUri("http://wap.carwash.example/?mod=about&id=17");
		entries.add(ci);
		adapter = new MoreAdapter(MoreActivity.this, entries);
		lvEntries.setAdapter(adapter);
		// This must come after setAdapter, and with the footer removed the click positions match
		// indexes into entries directly.
		lvEntries.removeFooterView();
		viewNoData.setVisibility(View.GONE);

	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.menu_more));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		lvEntries = (MoreFooterListView) findViewById(R.id.lv_addresses);
		viewNoData = findViewById(R.id.view_no_data);
		lvEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 1: version update, 2: service number, others open their page
				if (arg2 == 1) {
					UpdateManager manager = new UpdateManager(MoreActivity.this, true);
					manager.checkUpdate();
				} else if (arg2 == 2) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:0000-0000000")));
				} else {
					// Gets the entry at that position and opens its name and page through
					// JXCWebView.
					MoreInfo item = (MoreInfo) adapter.getItem(arg2);
					JXCWebView.start(MoreActivity.this, item.getName(), item.getUri(), true, true);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Reads versionName for this app's own package and returns null if the package manager cannot
	 * find it.
	 */
	private String getVersion() {
		String version = null;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getApplication().getPackageName(),
					0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
