/*
 * Shows the user's paid, washing-finished orders as a paged pull-to-refresh list, and opens an
 * order's detail screen on tap. getData asks SHService for one page with fixed state filters. The
 * handler from getOrdersRespHandler parses the reply and stores the server's page number in
 * mPageNo. When that number is 1 it first clears the shared orders list; then it sorts the new
 * page, appends it and tells the adapter. Pulling down reloads page 1, pulling up asks for mPageNo
 * + 1, and every reply, good or bad, ends the refresh animation.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.OrderListAdapter;
import com.welravik.carwashing.beans.OrderDetailInfo;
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

public class OrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list shared with the adapter by reference; it is changed only in the response
	 * handler, which then calls notifyDataSetChanged.
	 */
	private final List<OrderDetailInfo> orders = new ArrayList<OrderDetailInfo>();

	private View viewNoData;
	private PullToRefreshListView lvOrders;

	private OrderListAdapter adapter;
	/**
	 * Last page number the server reported, not the last one requested; a failed pull-up leaves it
	 * unchanged, so the next pull-up asks for the same page again.
	 */
	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_order_list);
		initView();
	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.my_order));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);

		lvOrders = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		viewNoData = findViewById(R.id.view_no_data);
		adapter = new OrderListAdapter(this, orders);
		lvOrders.setAdapter(adapter);

		viewNoData = findViewById(R.id.view_no_data);

		// BOTH allows pull-down for a reload and pull-up for the next page; the labels below are
		// set only on the bottom loading layout (false, true), the one pull-up uses.
		lvOrders.setMode(PullToRefreshBase.Mode.BOTH);
		lvOrders.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvOrders.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		lvOrders.getLoadingLayoutProxy(false, true).setReleaseLabel("放开载入更多");

		lvOrders.setOnItemClickListener(this);
		lvOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

				getData(1);
				System.out.println("refresh down....log");

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				getData(mPageNo + 1);
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
				System.out.println("refresh up....log");

			}
		});

		getData(1);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads from page 1 each time the screen comes back, for example from the detail screen,
		// so the list starts over at the first page.
		getData(1);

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
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The pull-to-refresh list puts its loading header at position 0, so list row n maps to
		// adapter item n - 1.
		OrderDetailInfo odi = (OrderDetailInfo) adapter.getItem(position - 1);
		Intent intent = new Intent();
		intent.setClass(OrderListActivity.this, OrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderId", odi.getId());
		intent.putExtras(bundle);
		startActivity(intent);

	}

	public SHResponseHandler getOrdersRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, SHResponseJson response) {

				// A null response means no usable server reply, and only then is the generic
				// network error shown.
				if (response == null) {
					AppInfo.showToast(OrderListActivity.this,
							getString(R.string.net_error));
				}
				lvOrders.onRefreshComplete();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response.isSuccess()) {
					try {
						PageBody<OrderDetailInfo> page = JSON.parseObject(
								response.getBody(),
								new TypeReference<PageBody<OrderDetailInfo>>() {
								});
						// Because the server's page number is used, a page-1 reply resets the list
						// whichever request produced it.
						mPageNo = page.getPageInfo().getCurrentPageNum();

						if (mPageNo == 1) {
							orders.clear();
						}
						List<OrderDetailInfo> orderList = null;
						// An empty page appends nothing but still refreshes the adapter, so an
						// empty page-1 reply leaves an empty list.
						if (page.getPageData().size() > 0) {
							Iterator<OrderDetailInfo> it = page.getPageData().iterator();
							OrderDetailInfo order;
							orderList = new ArrayList<OrderDetailInfo>();
							while (it.hasNext()) {
								order = it.next();
								orderList.add(order);
							}

							// Sorting is per page: each page is ordered on its own and then
							// appended after the earlier pages.
							sort(orderList);

						}

						if (orderList != null) {
							orders.addAll(orderList);
						}

						adapter.notifyDataSetChanged();
						System.out.println("order count:" + page.getPageData().size());
					} catch (Exception e) {
						// Any failure above, including a non-numeric id in sort, skips the adapter
						// update; the refresh animation still ends below.
						e.printStackTrace();
					}

				} else {

					AppInfo.showToast(OrderListActivity.this, response.getMsg());
				}
				lvOrders.onRefreshComplete();

			}

		};

	}

	// newest orders (highest id) first
	private static void sort(List<OrderDetailInfo> list) {
		// Ids are compared as integers with the arguments swapped for descending order, e.g. "7",
		// "30", "12" become 30, 12, 7; Integer.valueOf throws on a non-numeric id.
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object arg0, Object arg1) {
				return (Integer.valueOf(((OrderDetailInfo) arg1).getId())
						.compareTo(Integer.valueOf(((OrderDetailInfo) arg0)
								.getId())));
			}
		});
	}

	private void getData(int pageNo) {

		// Only orders in state FINISH_WASHING with pay state PAID are requested, Const.PAGE_SIZE
		// at a time.
		List<String> orderState = Lists.newArrayList("FINISH_WASHING");
		List<String> payState = Lists.newArrayList("PAID");
		SHService.getOrders(Const.PAGE_SIZE, pageNo, orderState, payState,
				getOrdersRespHandler());
	}

}
