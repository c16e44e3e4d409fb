/*
 * Shows one car washer's profile and reviews, and places a wash order with that washer. onCreate
 * reads the washer, coordinates, plate number and address from the launching Intent. initView then
 * wires the views and requests the first review page, and initData fills the profile and loads the
 * head icon into both the avatar and a full-screen overlay. Review pages arrive through
 * getWorkCommentRespHandler, which refills or extends the shared comments list behind
 * ReviewAdapter. The order button checks login, plate and address before callOrder submits, and a
 * successful order closes the activity.
 */
package com.welravik.carwashing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.adapter.ReviewAdapter;
import com.welravik.carwashing.beans.CouponInfo;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.beans.EvaluateInfo;
import com.welravik.carwashing.data.CouponDataListenerInterface;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;
import com.welravik.carwashing.listener.OnAlertSelectId;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.ImageLoaderUtilListener;
import com.welravik.carwashing.util.LoginCallback;
import com.welravik.carwashing.util.PageBody;
import com.welravik.carwashing.util.SizeUtils;
import com.welravik.carwashing.util.ToastUtil;
import com.welravik.carwashing.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class DriverDetails extends BaseActivity implements
		OnAlertSelectId, View.OnClickListener, CouponDataListenerInterface {
	public enum DriverDetailFrom {
		MAP, DriverList
	};
	/**
	 * Comes from the "info" extra. initView, getData, onResume and shorDirverBigIcon use it
	 * without a null check, so the extra must be present.
	 */
	private DriverInfo driver;
	/**
	 * lat, lng, carNO and locationInfo are read only from the launching extras. A missing double
	 * reads as 0.0 and a missing string as null.
	 */
	private double lat;
	private double lng;
	private String carNO;
	private String locationInfo;
	private ImageView nearby_image;
	private TextView textView_worknumber;
	private TextView nearby_name;
	private RatingBar nearby_star;
	private TextView nearby_distance;
	private TextView nearby_domicile;
	private Button btnCallDriver;
	private PullToRefreshListView lvComments;
	private ReviewAdapter adapter;
	private LinearLayout mLayoutWaiting;
	private View mLayoutBigIcon;
	private ImageView mBigIcon;
	private ProgressBar mLoadBigIcon;

	private int pageNo = 0;
	private int mTotalCount;
	private int requestIndex = 0;
	/**
	 * Final because ReviewAdapter holds this same list. It is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private final List<EvaluateInfo> comments = new ArrayList<EvaluateInfo>();
	private View mLayoutNoComments;
	private View viewPicContainer;
	private CouponInfo theSelectedCoupon = null;
	/**
	 * Last page number reported by the server. Pull-up asks for mPageNo + 1.
	 */
	private int mPageNo = 1;
	private DisplayImageOptions options;

	@Override
	public void onAlertClick(int id) {
	}

	/**
	 * Request code 1 is consumed here without reaching super; every other code is passed to the
	 * base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The back button and the order button both register
		// this activity as their listener.
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.image_available:
			// When logged out, the order is deferred until login completes. That path comes
			// back here, so the plate-number and address checks below still apply.
			if (!UserStatusManager.isLogin()) {
				Intent i = new Intent(this, Login.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				// place the order once the user has logged in
				LoginCallback.setCallback(new Runnable() {
					@Override
					public void run() {
						// btnCallDriver's id is image_available, so this call re-enters the branch
						// above after login.
						onClick(btnCallDriver);
					}
				});
			} else {
				// Nothing else in this class assigns carNO or locationInfo. If the extras lack
				// them, ordering stops at these toasts.
				if (TextUtils.isEmpty(carNO)) {
					AppInfo.showToast(this, "请输入车牌号!");
					return;
				} else if (TextUtils.isEmpty(locationInfo)) {
					AppInfo.showToast(this, "请输洗车地址!");
					return;
				}
				callOrder();
			}
			break;
		case R.id.view_coupons_container:
			ArrayList<CouponInfo> mCouponInfos = new ArrayList<CouponInfo>();
			if(theSelectedCoupon != null) {
				mCouponInfos.add(theSelectedCoupon);
			}

			break;
		}
	}

	/**
	 * With a known washer the order is assigned to that worker id; otherwise an open order is
	 * sent. Both paths share the same response handler.
	 */
	private void callOrder() {
		if (driver != null) {
			SHService.submitAssignOrder(driver.getWorkerId(), "1", carNO, lat,
					lng, locationInfo, this.submitOrderRespHandler());
		} else {
			SHService.submitOrder("1", carNO, lat, lng, locationInfo,
					this.submitOrderRespHandler());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_driver_detail);
		setTopTopic("洗车员详情");

		Intent it = getIntent();
		if (it != null) {
			driver = (DriverInfo) it.getSerializableExtra("info");

			Bundle bundle = it.getExtras();
			if (bundle != null) {
				lat = bundle.getDouble("lat");
				lng = bundle.getDouble("lng");
				carNO = bundle.getString("carNO");
				locationInfo = bundle.getString("locationInfo");
			}
		}

		// default_driver is shown while loading, for an empty URI and on failure. Loaded images
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory()
				.cacheOnDisc().build();

		initView();
		initData();
		requestEvaluate();
		// Fixes the picture container at 71dp; setLayoutParams below applies the change.
		ViewGroup.LayoutParams layoutParams = viewPicContainer.getLayoutParams();
		layoutParams.height = SizeUtils.dp2px(this, 71.0F);
		// Calling equals on the constant means a null state also disables the button.
		if (!"ONLINE".equals(driver.getState())) {
			btnCallDriver.setEnabled(false);
			btnCallDriver.setBackgroundResource(R.drawable.btn_dark_red_bg);
		}
		viewPicContainer.setLayoutParams(layoutParams);
	}

	private void getDriverDetail(String id) {
	}

	/**
	 * 下单response
	 */
	public SHResponseHandler submitOrderRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content, SHResponseJson errorMsg) {
				if (errorMsg == null) {
					AppInfo.showToast(DriverDetails.this,
							getString(R.string.net_error));
				} else {
					ToastUtil.show(DriverDetails.this, errorMsg.getBody());
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content, SHResponseJson json) {
				System.out.println(content);
				super.onSuccess(statusCode, headers, content, json);
				if (json.isSuccess()) {
					ToastUtil.show(DriverDetails.this,
							getString(R.string.order_success));
					finish();
				} else {
					AppInfo.showToast(DriverDetails.this, json.getMsg());
				}
			}
		};
	}

	private void initData() {
		if (driver != null) {
			nearby_name.setText(driver.getRealName());
			textView_worknumber.setText(driver.getEmployeeNo());
			// The star value must be a numeric string, e.g. "4.5" gives 4.5. A null or non-numeric
			// value throws here and aborts onCreate.
			float grade = Float.parseFloat(driver.getStar());
			nearby_star.setVisibility(View.VISIBLE);
			driver.getJobTime();
			// e.g. an order count of 12 is shown as "12次".
			nearby_domicile.setText(driver.getOrderCounter() + "次");

			// Inflated without a parent and added to rootView, the overlay stays hidden until the
			// avatar is tapped. Tapping the overlay hides it again.
			mLayoutBigIcon = LayoutInflater.from(this).inflate(
					R.layout.layout_driver_detail_big_icon, null);
			rootView.addView(mLayoutBigIcon);
			mLayoutBigIcon.setVisibility(View.GONE);
			mLayoutBigIcon.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.head_in));
			mLayoutBigIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLayoutBigIcon.setVisibility(View.GONE);
				}
			});
			mBigIcon = (ImageView) mLayoutBigIcon.findViewById(R.id.loadingImg);
			mLoadBigIcon = (ProgressBar) mLayoutBigIcon
					.findViewById(R.id.progressBar1);

			// One load feeds both images: the avatar gets the bitmap after
			// Utils.convertHeadPicture, and the overlay gets it unchanged.
			ImageLoaderUtil.getImageLoader().loadImage(driver.getHeadIcon(),
					options, new ImageLoaderUtilListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								nearby_image.setImageBitmap(Utils.convertHeadPicture(loadedImage));
								mBigIcon.setImageBitmap(loadedImage);
							}
						}
					});

			Utils.setRating(nearby_star, grade);
		}
	}

	private void initView() {
		nearby_image = (ImageView) findViewById(R.id.nearby_image);
		nearby_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shorDirverBigIcon();
			}
		});
		textView_worknumber = (TextView) findViewById(R.id.driver_detail_worknumber);
		nearby_name = (TextView) findViewById(R.id.nearby_name);
		nearby_star = (RatingBar) findViewById(R.id.nearby_star);
		nearby_domicile = (TextView) findViewById(R.id.ny_domicile);
		btnCallDriver = (Button) findViewById(R.id.image_available);
		nearby_distance = (TextView) findViewById(R.id.driverdetail_distance);
		nearby_distance.setText(driver.getDistantDes());

		viewPicContainer = findViewById(R.id.view_pic_container);
		btnCallDriver.setOnClickListener(this);

		mLayoutNoComments = findViewById(R.id.linear_review);

		mLayoutWaiting = (LinearLayout) findViewById(R.id.linear_progress);
		mLayoutWaiting.setVisibility(View.GONE);

		lvComments = (PullToRefreshListView) findViewById(R.id.driver_listView);
		adapter = new ReviewAdapter(this, comments);

		lvComments.setAdapter(adapter);
		// Mode.BOTH: pulling down reloads page 1 and pulling up asks for the next page. The labels
		// set here go only to the footer proxy (false, true).
		lvComments.setMode(PullToRefreshBase.Mode.BOTH);
		lvComments.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lvComments.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		lvComments.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开载入更多");
		lvComments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The header proxy (true, false) is stamped with the time of the pull-down.
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);
				getData(1);
				System.out.println("refresh down....log");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(mPageNo + 1);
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
		// Requests the first review page as soon as the list and adapter exist.
		getData(1);
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
	}

	/**
	 * The parameter shadows the field pageNo, which this method leaves untouched.
	 */
	private void getData(int pageNo) {
		Lists.newArrayList("DEAL", "START_OFF", "WASHING");
		// requestEvaluate's page check uses the same page size.
		SHService.getgetEvaluateInfoFlow(Const.PAGE_SIZE, pageNo, driver.getWorkerId(), getWorkCommentRespHandler());
	}

	/**
	 * Both callbacks call onRefreshComplete so the pull indicator stops. A failure that carries an
	 * error body shows no toast.
	 */
	public SHResponseHandler getWorkCommentRespHandler() {
		return new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content, SHResponseJson errorMsg) {
				if (errorMsg == null) {
					AppInfo.showToast(DriverDetails.this,
							getString(R.string.net_error));
				}
				lvComments.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content, SHResponseJson json) {
				System.out.println(content);
				super.onSuccess(statusCode, headers, content, json);
				lvComments.onRefreshComplete();
				if (json.isSuccess()) {
					try {
						PageBody<EvaluateInfo> pages = JSON.parseObject(json.getBody(),
										new TypeReference<PageBody<EvaluateInfo>>() {
										});
						// Page 1 clears the list, so pull-down replaces the reviews and later
						// pages append. For example, after pages 1 and 2 mPageNo is 2 and pull-up
						// asks for 3, while pull-down asks for 1 and clears.
						mPageNo = pages.getPageInfo().getCurrentPageNum();
						if(mPageNo == 1)
							comments.clear();
						// Each page is copied and sorted on its own, so reviews are newest first
						// within a page and follow server order across pages. An empty page adds
						// nothing but still notifies the adapter.
						List<EvaluateInfo> newComments = null;
						if (pages.getPageData().size() > 0) {
							newComments = new ArrayList<EvaluateInfo>();
							for (EvaluateInfo comment : pages.getPageData()) {
								newComments.add(comment);
							}
							sort(newComments);
						}
						if (newComments != null)
							comments.addAll(newComments);
						adapter.notifyDataSetChanged();
						System.out.println("order count:"
								+ pages.getPageData().size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AppInfo.showToast(DriverDetails.this, json.getMsg());
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Back closes the overlay first and leaves the activity only when it is hidden.
		// mLayoutBigIcon is created only in initData when a washer is present.
		if(mLayoutBigIcon.getVisibility() == View.VISIBLE) {
			mLayoutBigIcon.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any pull indicator still spinning when the activity leaves the foreground.
		lvComments.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The button text is reset on every resume.
		btnCallDriver.setText(getString(R.string.call_driver));
		getDriverDetail(driver.getWorkerId());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Before any page has arrived (pageNo 0, comments empty), only requestIndex goes up. Later, a
	 * count that is a non-zero multiple of PAGE_SIZE and below mTotalCount advances pageNo. For
	 * example, with a page size of 10, 20 comments and a total of 35, pageNo advances; any other
	 * count ends in onNoMoreComments.
	 */
	private void requestEvaluate() {
		int count = comments.size();
		if ((pageNo == 0 && count == 0)
				|| (count != 0 && count < mTotalCount && count % Const.PAGE_SIZE == 0)) {
			if (count != 0 && count % Const.PAGE_SIZE == 0) {
				pageNo++;
			}
			requestIndex++;
		} else {
			onNoMoreComments();
		}
	}

	/**
	 * Refreshes the list, stops the pull indicator and hides the waiting layout.
	 */
	private void onNoMoreComments() {
		adapter.notifyDataSetChanged();
		lvComments.onRefreshComplete();
		mLayoutWaiting.setVisibility(View.GONE);
	}

	// newest comments first
	private static void sort(List<EvaluateInfo> list) {
		Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				int result = 0;
				try {
					result = Long.signum(format
							.parse(((EvaluateInfo) rhs).getCommentTime())
							.getTime() - format.parse(
							((EvaluateInfo) lhs).getCommentTime()).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return result;
			}
		});
	}

	/**
	 * An empty URL returns before the overlay is shown. Otherwise the overlay opens at once with a
	 * spinner, and the spinner is hidden on a loaded bitmap, on failure or on cancel.
	 */
	private void shorDirverBigIcon() {
		String url = driver.getHeadIcon();
		if(TextUtils.isEmpty(url)) {
			return;
		}
		if(!TextUtils.isEmpty(url)) {
			mLoadBigIcon.setVisibility(View.VISIBLE);
			ImageLoaderUtil.getImageLoader().loadImage(url, new ImageLoaderUtilListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage != null) {
						mBigIcon.setImageBitmap(loadedImage);
						mLoadBigIcon.setVisibility(View.GONE);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					mLoadBigIcon.setVisibility(View.GONE);
					super.onLoadingFailed(imageUri, view, failReason);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri,
						View view) {
					mLoadBigIcon.setVisibility(View.GONE);
					super.onLoadingCancelled(imageUri, view);
				}
			});
		}
		mLayoutBigIcon.setVisibility(View.VISIBLE);
	}

	private void updateCouponView() {
		if(!UserStatusManager.getUserInfo().getIsVip() && !UserStatusManager.isLogin()) {
		}
	}

	/**
	 * Takes the first usable coupon. An empty list keeps the previous selection.
	 */
	@Override
	public void couponRefreshFinished(List<CouponInfo> theUsableCoupons) {
		if(theUsableCoupons.size() > 0) { 
			theSelectedCoupon = theUsableCoupons.get(0);
		}
		updateCouponView();
	}

	@Override
	public void couponRefreshFailed(Integer errorCode, String message) {
	}
}
