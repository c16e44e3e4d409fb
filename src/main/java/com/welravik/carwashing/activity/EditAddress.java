/*
 * Lets the user choose an address. The list opens on the current address plus saved history, and
 * typing runs paged asynchronous PoiSearch queries whose results replace and then extend the list.
 * onTextChanged starts doSearchQuery, onPoiSearched turns each PoiItem into an Address and passes
 * it to addData, and a pull-up calls getData for the next page of the same query. The addresses
 * list, query and currentPage are the state these steps share. Tapping an entry returns it to the
 * caller and adds it to history.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.AddressAdapter;
import com.welravik.carwashing.beans.Address;
import com.welravik.carwashing.beans.LatLng;
import com.welravik.carwashing.data.AddressManager;
import com.welravik.carwashing.data.ApplicationStatusManager;
import com.welravik.carwashing.util.ToastUtil;
import com.welravik.carwashing.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditAddress extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener, PoiSearch.OnPoiSearchListener{

	/**
	 * Backing list shared with the adapter; every change is made here and then announced with
	 * notifyDataSetChanged.
	 */
	private final List<Address> addresses = new ArrayList<Address>();
	private PullToRefreshListView lvAddresses;
	private EditText searchText;

	private AddressAdapter adapter;
	private View viewNoData;
	/**
	 * Null until text is typed, and null again once the text is cleared. getData checks it, and
	 * onPoiSearched compares against it so that replies to an older query are dropped.
	 */
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiResult poiResult; 
	/**
	 * Page that the next getData asks for. doSearchQuery and pull-down reset it to 0, and each
	 * accepted reply raises it by one while it is below the page count. Example: with 3 pages it
	 * goes 0, 1, 2, 3 and then stays at 3.
	 */
	private int currentPage = 0;
	private RelativeLayout clearText=null;
	private Button btnLeft =null;
	/**
	 * Rebuilds the list only when page and pageCount are both 0: clears it and puts the current
	 * address first. Any other pair appends newAddresses to what is already shown.
	 */
	private void addData(List<Address> newAddresses, int page, int pageCount){
		if(page==0 && pageCount==0){
			addresses.clear();
			if(ApplicationStatusManager.getCurrentAddress()!=null){
				addresses.add(ApplicationStatusManager.getCurrentAddress());
			}
		}
		if(newAddresses!=null && newAddresses.size()>0){
			addresses.addAll(newAddresses);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initData() {
		adapter = new AddressAdapter(this, addresses);
		lvAddresses.setAdapter(adapter);
		// BOTH enables pull-down, which rebuilds the list from history and fetches page 0 again,
		// and pull-up, which fetches currentPage.
		lvAddresses.setMode(PullToRefreshBase.Mode.BOTH);
		lvAddresses.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvAddresses.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		lvAddresses.getLoadingLayoutProxy(false, true).setReleaseLabel("放开载入更多");
		lvAddresses.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(label);
						// Restarts paging. The list goes back to current address plus history
						// before page 0 of the same query is requested again.
						currentPage = 0;
						adapter.removeAll();
						addData(AddressManager.getHistories(), 0, 0);
						getData();
						System.out.println("refresh down....log");
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData();
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy(false, true)
								.setLastUpdatedLabel(label);
						System.out.println("refresh up....log");
					}
				});
		// The screen opens on the current address followed by saved history.
		addData(AddressManager.getHistories(), 0, 0);
		viewNoData.setVisibility(View.GONE);
	}

	private void getData() {
		// Nothing typed, or the text cleared: the list is the current address and history, nothing
		// to search.
		if (query == null) {
			lvAddresses.onRefreshComplete();
			return;
		}
		// Reuses the poiSearch built with this query; only the page number changes, so a pull-up
		// fetches the next page of the same text.
		query.setPageNum(currentPage);
		poiSearch.searchPOIAsyn();
	}

	private void initView() {
		searchText = (EditText) findViewById(R.id.can_clear_edit_text);
		searchText.addTextChangedListener(this);
		lvAddresses = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		viewNoData = findViewById(R.id.view_no_data);
		lvAddresses.setOnItemClickListener(this);
		clearText = (RelativeLayout) findViewById(R.id.can_clear_edit_text_btn_clear);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
	}

	/**
	 * Returns result code 101 with the Address under selected_address, records named addresses in
	 * history and closes. A null address does nothing.
	 */
	private void onSelectedAddress(final Address address) {
		if (address != null) {
			Utils.hideKeyboard(this);
			// Setting the text goes through onTextChanged, just like typed input.
			searchText.setText(address.getName());
			Intent intent = new Intent();
			intent.putExtra("selected_address", address);
			setResult(101, intent);
			if (address.getName() != null) {
				AddressManager.addToHistories(address);
			}
			finish();
		}
	}

	/**
	 * Opens the picker for a result, with title and default_address as extras. The Fragment
	 * overload below routes the result to the fragment instead.
	 */
	public static void startEditAddress(Activity activity, String title,
			Address defaultAddress, int requestCode) {
		Intent intent = new Intent(activity,
				com.welravik.carwashing.activity.EditAddress.class);
		intent.putExtra("title", title);
		intent.putExtra("default_address", defaultAddress);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startEditAddress(Fragment fragment, String title,
			Address defaultAddress, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(),
				com.welravik.carwashing.activity.EditAddress.class);
		intent.putExtra("title", title);
		intent.putExtra("default_address", defaultAddress);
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
	/**
	 * Each text change starts a fresh query from page 0, with ten items per page in a fixed city.
	 * It replaces both query and poiSearch, so later pulls page through this text.
	 */
	protected void doSearchQuery() {
		currentPage = 0;
		query = new PoiSearch.Query(searchText.getText().toString(), "","厦门");
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		initView();
		
        // Built with the still-null query so the listener is in place; doSearchQuery replaces it
        // once text is typed.
        poiSearch=new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
		initData();		
		// Focus and keyboard are set 500 ms after creation, posted on mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchText.requestFocus();
				Utils.showKeyboard(EditAddress.this, searchText);
			}
		}, 500);
		checkIntent(getIntent());
		clearText.setOnClickListener(this);
	}

	/**
	 * Any non-null intent gets the same fixed topic title.
	 */
	private void checkIntent(Intent intent) {
		if (intent != null) {
			setTopTopic("洗车");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The pull indicator is stopped first, whatever the outcome.
		lvAddresses.onRefreshComplete();
		// rCode 0 is handled as success. 27 and 32 show the network and key error strings, and any
		// other code shows the generic error with the code appended.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply to a query that later typing has replaced fails this check and is
				// dropped.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();
					poiResult.getSearchSuggestionCitys();

					if(currentPage==0){
						addresses.clear();
					}
					// The next pull-up asks for the next page; past the last one it finds none.
					if(currentPage<poiResult.getPageCount()){
						currentPage=currentPage+1;
					}
					if (poiItems != null && poiItems.size() > 0) {
						List<Address> found;
						try {
							found = new ArrayList<Address>();
							for (PoiItem info : poiResult.getPois()) {
								Address entity = new Address();

								entity.setName(info.getTitle());
								entity.setCity(info.getCityName());
								entity.setAddressDetail(info.getSnippet());
								entity.setPoint(LatLng.fromGeoPoint(info
										.getLatLonPoint()));
								// Items with a null or empty title are left out.
								if (info.getTitle() == null
										|| "".equals(info.getTitle())) {

								} else {
									found.add(entity);
								}
							}
						} catch (Exception e) {
							// A failure while converting leaves the list as it was.
							e.printStackTrace();
							return;
						}
						// Since currentPage has already been raised, this call appends. Example:
						// with pageCount 3, on the first reply the list was cleared, currentPage
						// is now 1, and addData(found, 1, 3) appends the items. Only when
						// pageCount is 0 does the pair stay (0, 0), which rebuilds the list with
						// the current address first.
						addData(found, currentPage,poiResult.getPageCount());

					} else {
						adapter.notifyDataSetChanged();
						ToastUtil
								.show(
										EditAddress.this,
										R.string.no_result);
					}
				}
			} else {
				ToastUtil.show(EditAddress.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(EditAddress.this,
						R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(EditAddress.this,
						R.string.error_key);
		} else {
			ToastUtil.show(EditAddress.this,
						getString(R.string.error_other) + rCode);
		}
	
		// A null result shows the empty view. addData with pageCount 1 only refreshes the list and
		// does not clear it.
		if(result==null){
			viewNoData.setVisibility(View.VISIBLE);
		    addData(null, 0,1);
		}

	}

	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count from 1 here, so position-1 indexes addresses; position 1 is the list's
		// first entry.
		Address address = addresses.get(position-1);
		// An unnamed or null first entry is not returned; a toast is shown and the screen stays
		// open.
		if (position==1 && (address == null || address.getName() == null)) {
			Toast.makeText(getApplicationContext(), "请返回首页重新定位",
					Toast.LENGTH_SHORT).show();
		} else {
			onSelectedAddress(address);
		}
	}

	@Override
	public void onTextChanged(CharSequence c, int i, int j, int t) {
		try {
			// Trimmed text decides the path: blank restores history, and anything else starts a
			// new search on every change.
			if (TextUtils.isEmpty(searchText.getText().toString().trim())) {
				// No search is current any more: late results and pulls are dropped.
				query = null;
				// This first addData only refreshes. removeAll and the (0, 0) call then rebuild
				// the list as current address plus history.
				addData(AddressManager.getHistories(), 0,
						1);
				viewNoData.setVisibility(View.GONE);
				adapter.removeAll();
				addData(AddressManager.getHistories(), 0,
						0);
				clearText.setVisibility(View.GONE);
				lvAddresses.onRefreshComplete();
			} else {
				clearText.setVisibility(View.VISIBLE);
				doSearchQuery();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.can_clear_edit_text_btn_clear:
			     // Clearing goes through onTextChanged, which resets the list to history.
			     searchText.setText("");
			     break;
		    case R.id.btnLeft:
		         finish();
			     break;
		}
	}
}
