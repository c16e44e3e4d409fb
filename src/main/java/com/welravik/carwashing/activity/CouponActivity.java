/*
 * Shows the user's coupons in a pull-to-refresh list with two tabs, used and unused, loading them
 * page by page from the service. initView wires up the tabs and the list, then requests page 1. A
 * tab click resets paging and requests page 1 for the chosen tab. getData picks a status string
 * from the tab and attaches a fresh response handler, which fills the coupons list the adapter was
 * built on, sorts each page, tracks the page number and switches between the list and the empty
 * view.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.CouponAvailableAdapter;
import com.welravik.carwashing.beans.CouponInfo;
import com.welravik.carwashing.data.CouponDataListenerInterface;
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

public class CouponActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, CouponDataListenerInterface {
	private TextView used_coupon=null;
	private TextView  unused_coupon=null;
	private final List<CouponInfo>coupons = new ArrayList<>();
	private CouponAvailableAdapter adapter;
	/**
	 * Holds the page number the server reported on the last successful load. Pull-up requests
	 * mPageNo + 1, so after a failed request the same page is asked for again.
	 */
	private int mPageNo = 1;
	private PullToRefreshListView lvCoupons;
	private View viewNoData;
	
	private int state=1;//0--used 1---unused
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_coupon);
		initView();
	}
	private void initView() {
		used_coupon=(TextView)findViewById(R.id.used_coupon);
		unused_coupon=(TextView)findViewById(R.id.unused_coupon);
		
		
		setTopTopic(getResources().getString(R.string.my_coupon));
		setBtnText("",getResources().getString(R.string.add_coupon));
		setLeftBtnBak(R.drawable.btn_back_bg);
		
		// The unused tab starts highlighted to match the initial state of 1.
		unused_coupon.setBackgroundColor(getResources().getColor(R.color.sub_title_color));
		
		
		used_coupon.setOnClickListener(this);
		unused_coupon.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		
		lvCoupons = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		viewNoData = findViewById(R.id.view_no_data);
		
		adapter = new CouponAvailableAdapter(this, coupons);
		lvCoupons.setAdapter(adapter);
		// BOTH lets the user pull down to reload page 1 and pull up to fetch the next page.
		lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);

		
		// / 拉动更新
		lvCoupons.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvCoupons.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		lvCoupons.getLoadingLayoutProxy(false, true).setReleaseLabel("放开载入更多");

		lvCoupons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				getData(1, state);
				System.out.println("refresh down....log");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(mPageNo + 1, state);
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
				System.out.println("refresh up....log");
			}

		});
		
		
		
		getData(1, state);
		
	}
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.used_coupon:
			unused_coupon.setBackgroundColor(getResources().getColor(R.color.transparent));
			used_coupon.setBackgroundColor(getResources().getColor(R.color.sub_title_color));
			
			// Paging restarts and the shown rows are dropped before the request, so the other
			// tab's rows are not left on screen while this tab loads.
			state=0;
			mPageNo=1;
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			getData(1, state);
			
			break;
			
		case R.id.unused_coupon:
			unused_coupon.setBackgroundColor(getResources().getColor(R.color.sub_title_color));
			used_coupon.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			state=1;
			mPageNo=1;
			adapter.removeAll();
			adapter.notifyDataSetChanged();
			
			
			getData(1, state);
			
			
			break;
			
			
			
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			Intent i = new Intent();
			i.setClass(this, AddCouponActivity.class);
			startActivity(i);
			break;
		}
			

	}
	
	
	/**
	 * These three bodies are empty, so row clicks and the coupon listener callbacks have no effect
	 * here.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
	}
	@Override
	public void couponRefreshFinished(List<CouponInfo> couponsInfo) {
	}
	@Override
	public void couponRefreshFailed(Integer code, String msg) {
	}
	
	
	public SHResponseHandler getCouponsRespHandler() {
		// A new handler is created for every request, for the tab shown when it is made.
		final int forState = state;
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String shString,
					SHResponseJson shResult) {
				// Only a null result is toasted as a network error; a failure that carries a
				// parsed result shows nothing. The refresh spinner stops in both cases.
				if (shResult == null){
					AppInfo.showToast(CouponActivity.this, getString(R.string.net_error));
				}
				lvCoupons.onRefreshComplete();
				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String shString, SHResponseJson shResult) {
				System.out.println(shString);
				super.onSuccess(statusCode, headers, shString, shResult);
				
				// The spinner is stopped before the tab check, so even a reply that is then
				// discarded ends the refresh animation.
				lvCoupons.onRefreshComplete();
				// If the tab changed since the request, the reply is dropped. For example, a
				// used-tab page arriving after a switch to unused is not mixed into the unused
				// list.
				if (forState != state) {
					return;
				}

				if (shResult.isSuccess()){
					try{
						PageBody<CouponInfo> pb = JSON.parseObject(shResult.getBody(), new TypeReference<PageBody<CouponInfo>>() {});
						// The page number is taken from the server's page info, not from the
						// requested number. When it is 1 the list is cleared, so a pull-down
						// reload replaces the rows instead of appending to them.
						mPageNo = pb.getPageInfo().getCurrentPageNum();
						if (mPageNo == 1) {
							coupons.clear();
						}
						List<CouponInfo> couponList = null;
						// An empty page leaves couponList null, so nothing is appended, but the
						// adapter and the empty view are still updated below.
						if (pb.getPageData().size() > 0) {
							Iterator<CouponInfo> it = pb.getPageData().iterator();
							couponList = new ArrayList<CouponInfo>();
							while (it.hasNext()) {
								CouponInfo e = it.next();
								couponList.add(e);
							}
							// Sorting happens per page: each page is put in descending id order
							// before it is appended, so the whole list is in order only if the
							// server's pages already are.
							sort(couponList);
						}
						
						if (couponList != null) {
							coupons.addAll(couponList);
						}
						adapter.notifyDataSetChanged();// 调整UI
						System.out.println("order count:" + pb.getPageData().size());
						
						// The empty view shows only when the server reports zero pages in total;
						// an empty later page keeps the list visible.
						if (pb.getPageInfo().getTotalPageNum() == 0){
							lvCoupons.setVisibility(View.GONE);
							viewNoData.setVisibility(View.VISIBLE);
						}else{
							lvCoupons.setVisibility(View.VISIBLE);
							viewNoData.setVisibility(View.GONE);
							
						}
					}catch(Exception e){
						// A parse failure, such as a body without page info, is only printed, and
						// the list is left as it was.
						e.printStackTrace();
					}
					
				}else{
					AppInfo.showToast(CouponActivity.this, shResult.getMsg());
				}
				
			}
		};
	}
	
	// newest coupons (highest id) first
	private static void sort(List<CouponInfo> source) {
		Collections.sort(source, new Comparator<Object>() {
			public int compare(Object object1, Object object2)// 实现接口中的方法
			{
				// The arguments are swapped here. For ids 3 and 7, compare(3, 7) returns 7 - 3 =
				// 4, so 7 sorts first.
				CouponInfo p1 = (CouponInfo) object2; // 强制转换
				CouponInfo p2 = (CouponInfo) object1;
				return Integer.valueOf(p1.getId()).intValue() - Integer.valueOf(p2.getId()).intValue();
			}
		});
	}
	
	
	
	/**
	 * Ustate 0 requests "USED" and any other value requests "UNUSED". The handler checks its reply
	 * against the state field rather than against Ustate, so callers pass the current state.
	 */
	private void getData(int pageNo, int Ustate) {
		if(Ustate==0){//0--used 
			SHService.getCoupons(Const.PAGE_SIZE, pageNo, "USED", getCouponsRespHandler());
		}else{
			SHService.getCoupons(Const.PAGE_SIZE, pageNo, "UNUSED", getCouponsRespHandler());
		}
		
	}

}
