/*
 * Shows a paged, pull-to-refresh list of surprise items; tapping an item opens its link in
 * JXCWebView. Each pull or initial load calls getData, which asks SHService for one page and
 * builds a new response handler. On success the handler parses a PageBody. Page 1 replaces the
 * shared list and any other page appends, sorted by id, then the handler notifies the adapter.
 * mPageNo stores the page number the server reported, and a pull-up requests the page after it.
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
import com.welravik.carwashing.adapter.SurpriseAdapter;
import com.welravik.carwashing.beans.SurperiseInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.PageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class SurpriseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView lvSurprises;
	
	private SurpriseAdapter adapter;
	
	/**
	 * Backing list shared with the adapter; it is final and changed only in place, followed by
	 * notifyDataSetChanged.
	 */
	private final List<SurperiseInfo> surprises = new ArrayList<SurperiseInfo>();
	/**
	 * Last page number reported by the server, not the last one requested.
	 */
	private int mPageNo = 1; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_surprise);
		initView();
	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.surprise));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		
		lvSurprises = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		lvSurprises = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		adapter = new SurpriseAdapter(this,surprises);
		lvSurprises.setAdapter(adapter);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page. The labels set below apply only to the bottom loader.
		lvSurprises.setMode(PullToRefreshBase.Mode.BOTH);
		lvSurprises.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多");
		lvSurprises.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		lvSurprises.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开载入更多");

		lvSurprises
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新时执行
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新刷新后的时间，告诉下次下拉刷新使用
						refreshView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(label);
						// Requests page 1; the handler clears the list when the reply reports page
						// 1.
						getData(1);

						System.out.println("refresh down....log");
					}

					// Requests mPageNo + 1, e.g. page 3 once page 2 has loaded. mPageNo changes
					// only when a reply arrives, so two quick pulls both ask for the same page.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 更新列表底部的时间
						getData(mPageNo + 1);

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新刷新后的时间，告诉下次下拉刷新使用
						refreshView.getLoadingLayoutProxy(false, true)
								.setLastUpdatedLabel(label);

						System.out.println("refresh up....log");
					}
				});
		// Initial load of the first page.
		getData(1);
		lvSurprises
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list's position is one ahead of the adapter's index, so position 1
						// maps to adapter item 0.
						SurperiseInfo surperiseInfo = (SurperiseInfo) adapter.getItem(position - 1);
						JXCWebView.start(SurpriseActivity.this,"活动详情",surperiseInfo.getLink(),true,true);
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
	 * Both outcomes end with onRefreshComplete, which clears the loading indicator so the list can
	 * be pulled again.
	 */
	public SHResponseHandler getSurpriseRespHandler() {
        return new SHResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SHResponseJson shResponseData) {
                // A failure that carries a parsed reply shows no toast; only a missing reply
                // reports the network error.
                if (shResponseData == null) {
                	AppInfo.showToast(SurpriseActivity.this, getString(R.string.net_error));
                }
                lvSurprises.onRefreshComplete();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, SHResponseJson shResponseData) {
            	System.out.println(responseString);
                super.onSuccess(statusCode, headers, responseString, shResponseData);

                if (shResponseData.isSuccess()) {
                    try {
                    	PageBody<SurperiseInfo> result = JSON.parseObject(shResponseData.getBody(), new TypeReference<PageBody<SurperiseInfo>>(){});
                    	
        	    		// Page 1 empties the list before adding its items; any later page is
        	    		// appended. E.g. page 1 with 10 items leaves 10, and page 2 adds its items
        	    		// after them.
        	    		mPageNo = result.getPageInfo().getCurrentPageNum();
        	    		if (mPageNo == 1) {
        	    			surprises.clear();
        	    		}
        	    		List<SurperiseInfo> list = null;
        	    		// Each page is copied and sorted on its own before appending, so id order
        	    		// holds within a page but not across pages.
        	    		if(result.getPageData().size()>0){
        	    			Iterator<SurperiseInfo> i = result.getPageData().iterator(); // 获得迭代器 
        	    			list = new ArrayList<SurperiseInfo>();
        	    			while (i.hasNext()) {  
        	    			    SurperiseInfo info = i.next();
        	    			    list.add(info);
        	    			}
        	    			sort(list);
        	    		}
        	    		if(list != null && list.size()>0){	
        	    			surprises.addAll(list);
        	    		}
        	    		adapter.notifyDataSetChanged();
        	    		System.out.println("order count:" + result.getPageData().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                } else {
                    AppInfo.showToast(SurpriseActivity.this, shResponseData.getMsg());
                }
                lvSurprises.onRefreshComplete();
            }
        };
    }
	// Sorts by id, highest first
	private static void sort(List<SurperiseInfo> list) {  
        // o2's id minus o1's reverses natural order. For o1 = 3 and o2 = 7 it returns 7 - 3 = 4,
        // so 3 sorts after 7.
        Collections.sort(list, new Comparator<Object>() {  
            public int compare(Object o1, Object o2) {  
            	SurperiseInfo info1 = (SurperiseInfo) o2;
            	SurperiseInfo info2 = (SurperiseInfo) o1;
            	Integer number1 = Integer.valueOf(info1.getId());
            	Integer number2 = Integer.valueOf(info2.getId());
                return number1 - number2;  
            }  
        });  
    }
	
	private void getData(int pageNo) {
		// Page size is fixed at Const.PAGE_SIZE; every request gets a fresh handler.
		SHService.getSurperise(Const.PAGE_SIZE, pageNo, getSurpriseRespHandler());
	}
}
