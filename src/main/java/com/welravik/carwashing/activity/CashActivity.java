/*
 * Shows the user's total, cash and gift amounts from the stored UserInfo, and below them a paged
 * balance-flow list fetched through SHService. Pulling down reloads page 1, pulling up requests
 * the page after mPageNo, and the response handler then sets mPageNo from the page number the
 * server reports. A page-1 reply first clears the list; each non-empty page's entries are then
 * sorted by id, highest first, and appended before the adapter is notified. Both the success and
 * the failure path end the pull-to-refresh animation.
 */
package com.welravik.carwashing.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.CashAvailableAdapter;
import com.welravik.carwashing.beans.Balance;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.PageBody;
import com.welravik.carwashing.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class CashActivity extends BaseActivity implements View.OnClickListener {

	private TextView cash = null;
	private TextView give = null;
	private TextView total_money = null;

	private PullToRefreshListView lvBalances;
	private CashAvailableAdapter adapter;

	/**
	 * The adapter holds this same list, so it is changed in place and notifyDataSetChanged is
	 * called rather than replacing the list.
	 */
	private final List<Balance> balances = new ArrayList<Balance>();

	private final int maxChoice = 1;
	/**
	 * Holds the last page the server reported, not the last one requested. A failed request leaves
	 * it unchanged, so the next pull-up asks for the same page again.
	 */
	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_cash_layout);
		initView();
	}

	private void initView() {

		total_money = (TextView) findViewById(R.id.total_money);
		cash = (TextView) findViewById(R.id.cash);
		give = (TextView) findViewById(R.id.give);

		UserInfo userinfo = UserStatusManager.getUserInfo();
		// The amounts are read from UserStatusManager once at creation and formatted with
		// Utils.fen2yuan plus the yuan string. The list requests never update them.
		total_money.setText(Utils.fen2yuan(userinfo.getTotal()) + getResources().getString(R.string.yuan));
		cash.setText(getResources().getString(R.string.cash) + Utils.fen2yuan(userinfo.getBalance()) + getResources().getString(R.string.yuan));
		give.setText(getResources().getString(R.string.gift) + Utils.fen2yuan(userinfo.getPresent()) + getResources().getString(R.string.yuan));

		setTopTopic(getResources().getString(R.string.my_avaible_money));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);

		lvBalances = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		adapter = new CashAvailableAdapter(this, balances);
		lvBalances.setAdapter(adapter);
		// Mode BOTH enables pull-down and pull-up; only the pull-up (end) loading proxy gets the
		// custom labels.
		lvBalances.setMode(PullToRefreshBase.Mode.BOTH);
		lvBalances.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvBalances.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		lvBalances.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开载入更多");
		lvBalances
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

						// Pull-down always restarts from page 1, and the page-1 reply clears the
						// old entries.
						getData(1);
						System.out.println("refresh down....log");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The next-page request is sent before the footer's timestamp label is
						// set.
						getData(mPageNo + 1);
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

		// Loads page 1 when the screen opens.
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

	/**
	 * A new handler is built for each request; replies update the list through this activity's
	 * fields.
	 */
	public SHResponseHandler getBalanceFlowRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String content, SHResponseJson response) {
				// A null response means nothing was parsed, so the network-error toast is shown.
				if (response == null) {
					AppInfo.showToast(CashActivity.this,
							getString(R.string.net_error));
				}
				lvBalances.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content, SHResponseJson response) {
				System.out.println(content);
				super.onSuccess(statusCode, headers, content, response);
				// The refresh animation is ended before parsing, so it stops even when the body
				// fails to parse and the exception is only printed.
				lvBalances.onRefreshComplete();
				if (response.isSuccess()) {
					try {
						PageBody<Balance> pageinfo = JSON.parseObject(
								response.getBody(),
								new TypeReference<PageBody<Balance>>() {
								});

						// Example: a reply for page 3 sets mPageNo to 3, so the next pull-up asks
						// for page 4. A page-1 reply from a pull-down resets it to 1 and clears
						// the list.
						mPageNo = pageinfo.getPageInfo().getCurrentPageNum();
						if (mPageNo == 1) {
							balances.clear();
						}
						List<Balance> balanceList = null;
						if (pageinfo.getPageData().size() > 0) {
							// 解析每条记录
							Iterator<Balance> iterator = pageinfo
									.getPageData().iterator();
							balanceList = new ArrayList<Balance>();

							while (iterator.hasNext()) {
								Balance balance = iterator.next();
								balanceList.add(balance);
							}

                            // Only this page's entries are sorted; entries from earlier pages keep
                            // their place ahead of them.
                            sort(balanceList);

						}
						// An empty page adds nothing, but the adapter is still notified, which
						// matters after a page-1 reply has cleared the list.
						if (balanceList != null) {
							balances.addAll(balanceList);
						}
						adapter.notifyDataSetChanged();
						System.out.println("order count:"
								+ pageinfo.getPageData().size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppInfo.showToast(CashActivity.this, response.getMsg());
				}
			}

		};
	}

    // Newest entries (highest id) first
    private static void sort(List<Balance> balanceList) {
        // The arguments are swapped before subtracting, so the result is the second id minus the
        // first. For ids 5 and 9, compare(5, 9) returns 4, which places 9 before 5.
        Collections.sort(balanceList, new Comparator<Object>() {
            public int compare(Object object1, Object object2) {
                Balance  p1 = (Balance ) object2;
                Balance  p2 = (Balance ) object1;
                return Integer.valueOf(p1.getId()) - Integer.valueOf(p2.getId()) ;
            }
        });
    }

	private void getData(int pageNo) {
		List<String> statusList = Lists.newArrayList("DEAL", "START_OFF",
				"WASHING");
		// Each page asks for Const.PAGE_SIZE entries.
		SHService.getBalanceFlow(Const.PAGE_SIZE, pageNo, getBalanceFlowRespHandler());
	}
}
