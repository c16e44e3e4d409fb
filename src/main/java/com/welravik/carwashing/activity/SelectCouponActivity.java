/*
 * Lets the user pick a coupon from a paged pull-to-refresh list and returns the choice to the
 * calling activity as a result. getData sends a coupon request through SHService. The handler from
 * getCouponsRespHandler replaces the list on page 1 or appends later pages, and records the page
 * number the server reports in mPageNo. It also switches between the list and the empty view.
 * Tapping an item puts that coupon in the result intent and finishes.
 */
package com.welravik.carwashing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import java.util.List;

import org.apache.http.Header;

public class SelectCouponActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CouponDataListenerInterface {
	private PullToRefreshListView lvCoupons;
	/**
	 * Passed to the adapter at creation, so the handler changes this one list in place and then
	 * calls notifyDataSetChanged for the change to show.
	 */
	private final List<CouponInfo> coupons = new ArrayList<CouponInfo>();
	private CouponAvailableAdapter adapter;
	private View viewNoData;

	/**
	 * The last page number the server confirmed; it is updated only from a successful response, so
	 * after a failed load a pull-up asks for the same next page again.
	 */
	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_coupon_selection);
		initView();
	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.my_coupon));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		lvCoupons = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		viewNoData = findViewById(R.id.view_no_data);
		adapter = new CouponAvailableAdapter(this, coupons);
		lvCoupons.setAdapter(adapter);
		// BOTH enables pull-down to reload and pull-up to load more; getLoadingLayoutProxy(false,
		// true) selects only the end (pull-up) loading layout, so the labels set next apply there.
		lvCoupons.setMode(PullToRefreshBase.Mode.BOTH);
		lvCoupons.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvCoupons.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		lvCoupons.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开载入更多");
		lvCoupons.setOnItemClickListener(this);
		lvCoupons
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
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
						// Pull-down always restarts at page 1, which the handler treats as a
						// reload and clears the list.
						getData(1, 1);
						System.out.println("refresh down....log");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for the page after the last one loaded, e.g. with mPageNo 2 it
						// requests page 3.
						getData(mPageNo + 1, 1);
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
		// First load of page 1 when the screen opens.
		getData(1, 1);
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
	public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
		// List positions are offset by one: position 0 is the header row, so position n maps to
		// coupons[n - 1].
		if(position == 0){
			Toast.makeText(getApplicationContext(), "出错", Toast.LENGTH_LONG).show();
			return;
		}else
			onSelectedCouponInfo(coupons.get(position - 1));
	}
	/**
	 * A null coupon finishes without setting a result, so the caller gets the default
	 * RESULT_CANCELED; otherwise the coupon goes back under "selected_CouponInfo" with RESULT_OK.
	 */
	private void onSelectedCouponInfo(CouponInfo couponInfo) {
		if (couponInfo != null) {
			Intent intent = new Intent();
			intent.putExtra("selected_CouponInfo", couponInfo);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void couponRefreshFailed(Integer errorCode, String message) {
	}
	@Override
	public void couponRefreshFinished(List<CouponInfo> coupons) {
	}
	public SHResponseHandler getCouponsRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String errorBody,
					SHResponseJson response) {
				// Only a missing response gets a toast; in either case onRefreshComplete stops the
				// pull indicator so the list can be pulled again.
				if (response == null) {
					AppInfo.showToast(SelectCouponActivity.this,
							getString(R.string.net_error));
				}
				lvCoupons.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response.isSuccess()) {
					try {
						PageBody<CouponInfo> page = JSON.parseObject(
								response.getBody(),
								new TypeReference<PageBody<CouponInfo>>() {
								});
						// The page number the server reports, not the one requested, decides
						// between reset and append: a reply for page 1 clears old coupons first,
						// so a pull-down after three loaded pages leaves only page 1.
						mPageNo = page.getPageInfo().getCurrentPageNum();
						if (mPageNo == 1) {
							coupons.clear();
						}
						coupons.addAll(page.getPageData());
						// An empty list after the merge hides the list and shows viewNoData; a
						// non-empty list does the reverse.
						if(coupons.size()<=0){
							lvCoupons.setVisibility(View.GONE);
							viewNoData.setVisibility(View.VISIBLE);
						}else{
							lvCoupons.setVisibility(View.VISIBLE);
							viewNoData.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						System.out.println("order count:"
								+ page.getPageData().size());
						// A total page count of 0 also forces the empty view visible.
						if (page.getPageInfo().getTotalPageNum() == 0) {
							viewNoData.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					AppInfo.showToast(SelectCouponActivity.this,
							response.getMsg());
				}
				// Reached after a parse, even one that threw, and after the error toast, so the
				// indicator stops once the reply is handled.
				lvCoupons.onRefreshComplete();
			}
		};
	}
	private final int state = 1;
	/**
	 * Sends pageNo with Const.PAGE_SIZE and the fixed argument "UNUSED"; each call gets a new
	 * handler from getCouponsRespHandler.
	 */
	private void getData(int pageNo, int type) {
		SHService.getCoupons(Const.PAGE_SIZE, pageNo, "UNUSED",
				getCouponsRespHandler());
	}
}
