/*
 * Shows the user's messages as a paged list with pull-to-refresh at both ends. Pulling down
 * reloads page 1 and pulling up asks for the page after mPageNo. Each reply is parsed into a
 * PageBody, and mPageNo is taken from the page the server says it returned. Page 1 clears the
 * list, and every page is sorted by id and then appended. Tapping a row opens
 * MessageDetailActivity with that MessageInfo.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.MessageAdapter;
import com.welravik.carwashing.beans.MessageInfo;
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

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The same list instance goes to the adapter in initView, so the handler changes it in place
	 * and then calls notifyDataSetChanged; giving this field a new list would cut it off from the
	 * adapter.
	 */
	private final List<MessageInfo> messages = new ArrayList<MessageInfo>();
	private PullToRefreshListView lvMessages;
	private MessageAdapter adapter;
	/**
	 * Holds the last page number the server reported, not the last one requested; for example,
	 * after page 2 loads, a pull-up asks for page 3.
	 */
	private int mPageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_surprise);
		initView();
	}

	private void initView() {
		setTopTopic(getResources().getString(R.string.message_center));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		lvMessages = (PullToRefreshListView) findViewById(R.id.lv_addresses);
		adapter = new MessageAdapter(MessageActivity.this, messages);
		lvMessages.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
		// page; the labels below apply only to the pull-up end.
		lvMessages.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置上拉加载时显示的文字提示内容。
		lvMessages.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvMessages.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		lvMessages.getLoadingLayoutProxy(false, true).setReleaseLabel("放开载入更多");
		lvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				// Asking for page 1 makes the success handler clear messages first, so a pull-down
				// replaces the list instead of adding to it.
				getData(1);
				System.out.println("refresh down....log");

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(mPageNo + 1);
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(label);
				System.out.println("refresh up....log");

			}
		});
		// Loads the first page when the screen opens, before the user pulls.
		getData(1);
		lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// position is offset by the pull-to-refresh header
				MessageInfo item = (MessageInfo) adapter.getItem(arg2 - 1);
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, MessageDetailActivity.class);
				Bundle bundle = new Bundle();
				// The message goes in as a Serializable under the key "item", which
				// MessageDetailActivity reads back.
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				startActivity(intent);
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
	 * Builds a new handler for each request; success and failure both call onRefreshComplete, so
	 * the refresh indicator stops either way.
	 */
	public SHResponseHandler getMessagesRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String strResponse, SHResponseJson response) {
				// A null response also shows the network error toast.
				if (response == null) {
					AppInfo.showToast(MessageActivity.this,
							MessageActivity.this.getString(R.string.net_error));
				}
				lvMessages.onRefreshComplete();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String strResponse,
					SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response.isSuccess()) {
					try {
						PageBody<MessageInfo> body = JSON.parseObject(response.getBody(),
								new TypeReference<PageBody<MessageInfo>>() {
								});
						// The page number comes from the reply, not from the pageNo sent by
						// getData.
						mPageNo = body.getPageInfo().getCurrentPageNum();
						// Only page 1 clears the list; every later page is appended after the rows
						// already shown.
						if (mPageNo == 1) {
							messages.clear();
						}
						List<MessageInfo> messageList = null;
						if (body.getPageData().size() > 0) {
							Iterator<MessageInfo> iterator = body.getPageData().iterator();
							messageList = new ArrayList<MessageInfo>();
							while (iterator.hasNext()) {
								MessageInfo message = iterator.next();
								messageList.add(message);
							}
							// Sorts only within this page, so the full list is ordered by id
							// inside each page, in the order the pages arrived.
							sort(messageList);
						}
						// An empty page leaves messageList null and appends nothing, but the adapter
						// is still notified.
						if (messageList != null) {
							messages.addAll(messageList);
						}
						adapter.notifyDataSetChanged();
						System.out.println("order count:" + body.getPageData().size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The server answered but reported a failure, so its own message is shown.
					AppInfo.showToast(MessageActivity.this, response.getMsg());

				}
				lvMessages.onRefreshComplete();

			}
		};
	}

	// newest messages (highest id) first
	private static void sort(List<MessageInfo> list) {
		// Subtracting o1's id from o2's id gives descending order; with ids 5 and 9, compare(5, 9)
		// returns 9 - 5 = 4, which is positive, so 9 sorts before 5.
		Collections.sort(list, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				return Integer.valueOf(((MessageInfo) o2).getId()).intValue()
						- Integer.valueOf(((MessageInfo) o1).getId()).intValue();
			}

		});
	}

	private void getData(int pageNo) {
		// Asks for Const.PAGE_SIZE messages of the given page, with a new handler from
		// getMessagesRespHandler.
		SHService.getMessages(Const.PAGE_SIZE, pageNo, getMessagesRespHandler());

	}
}
