/*
 * Fetches the product price list from SHService.getProduct and shows it in a pull-to-refresh list.
 * A load is made once when the view is built and again on each refresh gesture. Each successful
 * response replaces the whole shared prices list in place and notifies PriceAdapter. Every
 * response path calls onRefreshComplete so the refresh indicator stops.
 */
package com.welravik.carwashing.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.PriceAdapter;
import com.welravik.carwashing.beans.PriceInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PriceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {


	private PullToRefreshListView lvPrices;

	private PriceAdapter adapter;

	/**
	 * The adapter holds this same list, so it is changed in place (clear and addAll) and never
	 * reassigned.
	 */
	private final List<PriceInfo> prices = new ArrayList<PriceInfo>();

	private final int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setView(R.layout.activity_surprise);
		initView();

	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.price_table));
        setLeftBtnBak(R.drawable.btn_back_bg);
        btnLeft.setOnClickListener(this);
        lvPrices = (PullToRefreshListView) findViewById(R.id.lv_addresses);
        adapter = new PriceAdapter(this, prices);
		lvPrices.setAdapter(adapter);
		// This mode enables only the pull-down gesture; the footer labels below and
		// onPullUpToRefresh take effect only if the mode also allows pulling up.
		lvPrices.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        lvPrices.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
        lvPrices.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        lvPrices.getLoadingLayoutProxy(false, true).setReleaseLabel("放开载入更多");
		lvPrices.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
               //下拉刷新
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL
						);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				// Pulling down reloads page 1.
				getData(1); 
				System.out.println("refresh down....log");
			}

			// Requests page 2, but since onSuccess clears the list first, page 2 replaces the
			// shown prices rather than adding to them.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉刷新
				getData(2);
				// 创建更新Label   
				String label = DateUtils.formatDateTime(       
				getApplicationContext(),  
				System.currentTimeMillis(),  
				DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE 
				| DateUtils.FORMAT_ABBREV_ALL
				);  
				// 更新LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
				System.out.println("refresh up....log");
			}
			
		});
		// Initial load of page 1, made once the list and its adapter are in place.
		getData(1);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public SHResponseHandler getPricesRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString, SHResponseJson response) {

				// Only a missing response shows the network error; a server error that carries a
				// body shows nothing here.
				if (response == null) {
					AppInfo.showToast(PriceActivity.this, PriceActivity.this.getString(R.string.net_error));
				}
				lvPrices.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				System.out.println(strResponse);
				if (response.isSuccess()) {
					try {
						List<PriceInfo> priceList = JSON.parseObject(response.getBody(),
								new TypeReference<List<PriceInfo>>() {
								});
						// Parsing happens before clear, so a body that fails to parse throws into
						// the catch and leaves the current list shown.
						prices.clear();
						prices.addAll(priceList);
						PriceActivity.this.adapter.notifyDataSetChanged();
						System.out.println("order count:"+priceList.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppInfo.showToast(PriceActivity.this,response.getMsg());
				}
				// Reached after both the success and error branches, because the catch swallows
				// parse exceptions.
				lvPrices.onRefreshComplete();
			}
		};
	}

	private void getData(int pageNo) {
		// Each request asks for Const.PAGE_SIZE items of the given page.
		SHService.getProduct(Const.PAGE_SIZE, pageNo, getPricesRespHandler());
	}
}
