/*
 * Shows one car-wash worker's profile (name, employee number, star rating, head icon) above a
 * paged, pull-to-refresh list of reviews. onCreate reads the Worker and a comment state from the
 * launching Intent, then calls initView before initData, because initData writes into the views
 * that initView finds and creates the enlarged-icon overlay that the back key and the icon tap use
 * later. Reviews are requested page by page through getData. The handler from
 * getWorkCommentRespHandler parses each page, sorts it newest first and appends it to the shared
 * comments list shown by ReviewAdapter. mPageNo records the last page the server reported, so a
 * pull-up asks for the page after it.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.ReviewAdapter;
import com.welravik.carwashing.beans.CouponInfo;
import com.welravik.carwashing.beans.EvaluateInfo;
import com.welravik.carwashing.beans.Worker;
import com.welravik.carwashing.data.CouponDataListenerInterface;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.listener.OnAlertSelectId;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.ImageLoaderUtilListener;
import com.welravik.carwashing.util.PageBody;
import com.welravik.carwashing.util.ToastUtil;
import com.welravik.carwashing.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is itself the click listener for the comment button and the back button, and it
 * routes both through onClick by view id.
 */
public class WorkerDetailsFromOrderDetail extends BaseActivity implements
		OnAlertSelectId, OnClickListener, CouponDataListenerInterface {

	public enum DriverDetailFrom {
		MAP, DriverList;
	}

	/**
	 * Request code matched in onActivityResult; results with this code are consumed there and not
	 * passed to the base class.
	 */
	private final static int REQUEST_CODE_CHOOSE_COUPONS = 1;

	private PullToRefreshListView lvComments;
	private ReviewAdapter adapter;

	private TextView nearby_name;
	private RatingBar nearby_star;
	private ImageView nearby_image;
	private TextView textView_worknumber;

	private Worker driver;

	private DisplayImageOptions options;

	private View mLayoutBigIcon;
	private ImageView mBigIcon;
	private ProgressBar mLoadBigIcon;

	private CouponInfo theSelectedCoupon;
	private int pageNo = 0;
	private int requestIndex = 0;
	/**
	 * Handed to ReviewAdapter in initView. The response handler changes this list in place and
	 * then calls notifyDataSetChanged.
	 */
	private final ArrayList<EvaluateInfo> comments = new ArrayList<EvaluateInfo>();

	private int mTotalCount;
	/**
	 * Page number the server last reported as current; pull-up requests mPageNo + 1, pull-down
	 * requests page 1.
	 */
	private int mPageNo = 1;

	private Button btnComment;
	/**
	 * Replaced in onCreate by the Intent extra, so it becomes null when the extra is absent.
	 */
	private String commentState = "0";

	private void getDriverDetail(String employeeNo) {

	}

	public SHResponseHandler submitOrderRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable ex, String strResponse, SHResponseJson response) {
				if (response == null) {
					AppInfo.showToast(WorkerDetailsFromOrderDetail.this,
							getString(R.string.net_error));
				} else {
					ToastUtil.show(WorkerDetailsFromOrderDetail.this,
							response.getBody());
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response.isSuccess()) {
					
				} else {
					AppInfo.showToast(WorkerDetailsFromOrderDetail.this,
							response.getMsg());
				}
			}
		};
	}

	private void initData() {
		if (driver != null) {
			nearby_name.setText(driver.getRealName());
			textView_worknumber.setText(driver.getEmployeeNo());
			// The rating is parsed before the overlay is built, but it is applied only at the end,
			// through Utils.setRating.
			float star = Float.parseFloat(driver.getStar());
			nearby_star.setVisibility(View.VISIBLE);
			// The full-size icon overlay is inflated once per activity and added to rootView
			// hidden. Tapping anywhere on it hides it again.
			mLayoutBigIcon = LayoutInflater.from(this).inflate(
					R.layout.layout_driver_detail_big_icon, null);
			rootView.addView(mLayoutBigIcon);
			mLayoutBigIcon.setVisibility(View.GONE);
			mLayoutBigIcon.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.head_in));
			mLayoutBigIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					mLayoutBigIcon.setVisibility(View.GONE);
				}
			});
			mBigIcon = (ImageView) mLayoutBigIcon
					.findViewById(R.id.loadingImg);
			mLoadBigIcon = (ProgressBar) mLayoutBigIcon
					.findViewById(R.id.progressBar1);
			if (driver.getHeadIcon() != null) {
				// A successful load fills both the small header image (converted by
				// Utils.convertHeadPicture) and the raw bitmap in the big overlay, so the overlay
				// already has a picture if it is opened later.
				ImageLoaderUtil.getImageLoader().loadImage(
						driver.getHeadIcon(), options,
						new ImageLoaderUtilListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								if (loadedImage != null) {

									nearby_image
											.setImageBitmap(Utils
													.convertHeadPicture(loadedImage));
									mBigIcon.setImageBitmap(loadedImage);
								}
							}
						});
			}

			Utils.setRating(nearby_star, star);
		}
	}

	private void initView() {
		nearby_image = (ImageView) findViewById(R.id.nearby_image);
		nearby_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				shorDirverBigIcon();
			}
		});

		textView_worknumber = (TextView) findViewById(R.id.driver_detail_worknumber);
		nearby_name = (TextView) findViewById(R.id.nearby_name);
		nearby_star = (RatingBar) findViewById(R.id.nearby_star);

		lvComments = (PullToRefreshListView) findViewById(R.id.driver_listView);
		adapter = new ReviewAdapter(this, comments);
		lvComments.setAdapter(adapter);
		
		btnComment = (Button) findViewById(R.id.image_available);
		btnComment.setOnClickListener(this);
		
		// Only the exact value "0" enables the comment button. Any other state, including null
		// when the Intent had no "commentState" extra, disables it.
		if ("0".equals(commentState)) {
			btnComment.setEnabled(true);
		} else {
			btnComment.setEnabled(false);
		}

		// 设置拉动刷新
		lvComments.setMode(Mode.BOTH);
		lvComments.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvComments.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		lvComments.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开载入更多");
		// 设置拉动时监听器
		lvComments.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The header proxy gets the timestamp here, and the footer proxy gets it in
				// onPullUpToRefresh. Each direction keeps its own "last updated" text.
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);
				getData(1);
				System.out.println("refresh down....log");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// If mPageNo is 2 after the last response, this requests page 3. If that response
				// reports page 3, mPageNo advances to 3.
				getData(mPageNo + 1);
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(false, true)
						.setLastUpdatedLabel(label);
				System.out.println("refresh up....log");
			}
		});
		// Loads the first page immediately. Page 1 also clears comments in the handler, so this
		// and a pull-down both replace the list instead of appending to it.
		getData(1);
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
	}

	private void onNoMoreComments() {

		// Refreshes the list and stops the pull indicator, so a pull-up that cannot load more does
		// not spin forever.
		adapter.notifyDataSetChanged();
		lvComments.onRefreshComplete();
	}

	private void requestEvaluate() {
		// The first branch covers the initial state: pageNo is 0 and no comments are loaded. The
		// second branch needs a full, non-empty set of pages that is still below mTotalCount. For
		// example, with a page size of 10, 20 loaded and 35 total, pageNo advances. With 25
		// loaded, the count is not a page multiple, so onNoMoreComments runs.
		int loadedCount = comments.size();
		if ((pageNo == 0 && loadedCount == 0)
				|| (loadedCount != 0 && loadedCount < mTotalCount && loadedCount % Const.PAGE_SIZE == 0)) {

			if (loadedCount != 0 && loadedCount % Const.PAGE_SIZE == 0) {
				pageNo++;
			}
			requestIndex += 1;
		} else {
			// 没有更多评论
			onNoMoreComments();
		}
	}

	/*
	 * 放大司机头像
	 */
	private void shorDirverBigIcon() {
		// The overlay is shown only when the worker has a head-icon URL. An empty or null URL
		// returns before the overlay becomes visible.
		String url = driver.getHeadIcon();

		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (!TextUtils.isEmpty(url)) {
			mLoadBigIcon.setVisibility(View.VISIBLE);
			// Reloads the icon while showing the spinner. The spinner is hidden on cancel, on
			// failure, or on completion with a non-null bitmap.
			ImageLoaderUtil.getImageLoader().loadImage(url,
					new ImageLoaderUtilListener() {

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

							mLoadBigIcon.setVisibility(View.GONE);
							super.onLoadingCancelled(imageUri, view);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							if (loadedImage != null) {

								mBigIcon.setImageBitmap(loadedImage);
								mLoadBigIcon.setVisibility(View.GONE);
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

							mLoadBigIcon.setVisibility(View.GONE);
							super.onLoadingFailed(imageUri, view, failReason);
						}
					});

		}

		// The overlay is made visible at once, without waiting for the load. It shows whatever
		// initData already placed in mBigIcon until the new bitmap arrives.
		mLayoutBigIcon.setVisibility(View.VISIBLE);
	}

	private void updateCouponView() {

		@SuppressWarnings("unused")
		boolean isVip = UserStatusManager.getUserInfo().getIsVip()
				|| UserStatusManager.isLogin();
	}

	@Override
	public void couponRefreshFailed(Integer errorCode, String message) {
	}

	@Override
	public void couponRefreshFinished(List<CouponInfo> couponList) {

		// Only the first coupon of a non-empty list is kept. An empty list leaves any earlier
		// selection in place.
		if (couponList.size() > 0) {
			theSelectedCoupon = couponList.get(0);
		}
		updateCouponView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_CHOOSE_COUPONS) {

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAlertClick(int selectId) {
	}

	@Override
	public void onBackPressed() {

		// While the enlarged icon is open, the back key only closes it. A second back press then
		// leaves the activity.
		if (mLayoutBigIcon.getVisibility() == View.VISIBLE) {
			mLayoutBigIcon.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.view_coupons_container: {
			ArrayList<CouponInfo> selectedCoupons = new ArrayList<CouponInfo>();
			if (theSelectedCoupon != null) {
				selectedCoupons.add(theSelectedCoupon);
			}
			break;
		}
		case R.id.image_available:
			// Opens the comment screen with this activity's own "orderId" extra passed through
			// unchanged. That value is null if the launching Intent had none.
			Intent intent=new Intent(this, CommentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
			startActivity(intent);
			break;
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_worker_detail);
		setTopTopic("洗车员详情");
		Intent intent = getIntent();
		if (intent != null) {
			// The Worker arrives as a Serializable extra under "info". initData and the icon tap
			// read it.
			driver = (Worker) intent.getSerializableExtra("info");			
			commentState= intent.getStringExtra("commentState");
		}

		// The same default_driver drawable is used as placeholder, for an empty URI and on
		// failure, with memory and disk caching enabled. initData passes these options to the
		// small head-icon load.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory()
				.cacheOnDisc().build();
		initView();
		initData();
		requestEvaluate();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Stops any pull animation still running when the activity leaves the foreground, since
		// the response that would end it may arrive later.
		lvComments.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDriverDetail(driver.getEmployeeNo());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void getData(int pageNum){
		// Requests one page of reviews for this worker, identified by driver.getId() converted to
		// a string, with Const.PAGE_SIZE entries per page.
		SHService.getgetEvaluateInfoFlow( Const.PAGE_SIZE, pageNum,
				String.valueOf(driver.getId()), getWorkCommentRespHandler());
	}
	
	// 订单评论
		public SHResponseHandler getWorkCommentRespHandler() {
			return new SHResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable ex, String strResponse, SHResponseJson response) {
					// A toast appears only when no parsed response exists. Failures with a parsed
					// response end silently, but the pull indicator is still stopped below.
					if (response == null) {
						AppInfo.showToast(WorkerDetailsFromOrderDetail.this,
								getString(R.string.net_error));
					}
					lvComments.onRefreshComplete();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String strResponse, SHResponseJson response) {
					System.out.println(strResponse);
					super.onSuccess(statusCode, headers, strResponse, response);
					if (response.isSuccess()) {
						try {

							PageBody<EvaluateInfo> pageWorkComment = JSON.parseObject(
									response.getBody(),
									new TypeReference<PageBody<EvaluateInfo>>() {
									});
							// The page number comes from the server's page info, not from the
							// number that was requested.
							mPageNo = pageWorkComment.getPageInfo()
									.getCurrentPageNum();
							
							if (mPageNo == 1) {
								comments.clear();
							}
							List<EvaluateInfo> commentList=null;
							// Only this page's entries are sorted. Entries already in comments are
							// not reordered, so the list is newest-first within each page.
							if (pageWorkComment.getPageData().size() > 0) {
								 Iterator<EvaluateInfo> it = pageWorkComment.getPageData().iterator();
								 commentList=new ArrayList<EvaluateInfo>();
								while (it.hasNext()) {
									EvaluateInfo info = it.next();
									commentList.add(info);
								}
								sort(commentList);
							} 
							if (commentList != null) {
								comments.addAll(commentList);
							}
							adapter.notifyDataSetChanged();
							System.out.println("order count:"
									+ pageWorkComment.getPageData().size());
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						AppInfo.showToast(WorkerDetailsFromOrderDetail.this,
								response.getMsg());
					}
					// Reached on both the success and the error-message paths, so the pull
					// indicator always stops after a response.
					lvComments.onRefreshComplete();
				}
			};
		}
		
		// 按评论时间倒序排列
		private static void sort(List<EvaluateInfo> list) {  
	        Collections.sort(list, new Comparator<Object>() {  
	            public int compare(Object a, Object b) { 
	            	int r = 0;
	            	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            	try {
	            		
						// b is parsed before a, which reverses the natural order. If a is 10:00
						// and b is 11:00, first is greater than second, so 1 is returned and a
						// sorts after b, putting later comments first.
						long first = df.parse(((EvaluateInfo) b).getCommentTime()).getTime();
						long second = df.parse(((EvaluateInfo) a).getCommentTime()).getTime();
						r  = first > second ? 1 : (first < second ? -1 : 0);
					} catch (ParseException e) {
						// A time that does not match the pattern leaves r at 0, so that pair
						// counts as equal and keeps its relative position.
						e.printStackTrace();
					}
	                return r; 
	            }  
	        });  
	    }

}
