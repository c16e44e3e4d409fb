/*
 * Shows one car-wash order, fetched from the server by the id in the launching intent, and lets
 * the user pay, comment, cancel, call the washer or browse the before and after photos. onCreate
 * builds the image options, binds the views and registers a close receiver. The order is requested
 * in initView and again on every onResume, and the success handler fills the views and stores
 * state codes and ids in fields. onClick reads those fields to choose between the payment and
 * comment screens. A cancel request broadcasts an update and closes the screen, and two grid
 * adapters show the photo URL lists.
 */
package com.welravik.carwashing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.beans.OrderPay;
import com.welravik.carwashing.beans.Worker;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.util.Const;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.ImageLoaderUtilListener;
import com.welravik.carwashing.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Plain display views, filled in only by the success handler of the order request.
	 */
	private TextView orderId = null, orderTime = null, orderState = null,
			payState = null, orderPrice = null, orderBalance = null,
			orderCoupon = null, orderCrash = null, carLocation = null,
			carInfo = null, washerName = null, washerWorknumber = null;
	private Button payNow = null;
	private RatingBar rb = null;
	private ImageView nearby_image;
	/**
	 * The id from the launching intent, used to fetch and cancel the order; orderIdStr is the id
	 * the server returns, and it goes to the pay, comment and worker screens.
	 */
	private String orderID = null;
	/**
	 * Copied from the last response; moneyStr keeps the raw amount before the division by 100 used
	 * for display, and that raw value goes to the payment screen.
	 */
	private String orderNOStr, orderIdStr, moneyStr;
	private TextView after_wash_picture;
	/**
	 * Starts empty so the equals checks in onClick work before the first response; it then holds
	 * the server's state code, such as "FINISH_WASHING".
	 */
	private String orderStateStr = "";
	private String orderPayStateStr = "";

	private 	LinearLayout washer_layout;
	private Worker worker = null;
	private String commentState = null;
	private ImageView imPhone;
	/**
	 * Empty until a response carries a worker, so the call icon dials "tel:" with no number before
	 * then.
	 */
	private String  wokerMobile="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_detail);
		Intent intent = getIntent();
		// Built before initView because the grid adapters and the head-icon load both read these
		// options; stub, empty and failed images all fall back to default_driver.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory()
				.cacheOnDisc().build();

		// Views are bound and the order is requested only when there is a launching intent.
		if (intent != null) {
			orderID = intent.getStringExtra("orderId");
			initView();
		}
		setTopTopic(getResources().getString(R.string.order_detail));
		setLeftBtnBak(R.drawable.btn_back_bg);
		btnLeft.setOnClickListener(this);
		// Paired with the unregister in onDestroy.
		registCloseOrderDetailReceiver();
	}

	
	/**
	 * Any broadcast with action CLOSE_ORDER_DETAIL finishes this screen, so other screens can
	 * dismiss it.
	 */
	private final BroadcastReceiver closeOrderDetail = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OrderDetailActivity.this.finish();

		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered, so this relies on the registration in onCreate.
		unregisterReceiver(closeOrderDetail);
	}

	private void registCloseOrderDetailReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLOSE_ORDER_DETAIL");
		this.registerReceiver(closeOrderDetail, filter);
	}

	private void initView() {
		orderId = (TextView) findViewById(R.id.order_id);
		orderTime = (TextView) findViewById(R.id.order_time);
		orderState = (TextView) findViewById(R.id.order_state);
		payState = (TextView) findViewById(R.id.order_pay_state);
		orderPrice = (TextView) findViewById(R.id.order_price);
		orderBalance = (TextView) findViewById(R.id.order_balance);
		orderCoupon = (TextView) findViewById(R.id.order_coupon);
		orderCrash = (TextView) findViewById(R.id.order_crash);
		carLocation = (TextView) findViewById(R.id.car_location);
		carInfo = (TextView) findViewById(R.id.car_info);
		washerName = (TextView) findViewById(R.id.washer_name);
		washerWorknumber = (TextView) findViewById(R.id.washer_worknumber);
		payNow = (Button) findViewById(R.id.pay_now);
		// Stays disabled until the response decides whether paying or commenting is allowed.
		payNow.setEnabled(false);
		payNow.setOnClickListener(this);

		rb = (RatingBar) findViewById(R.id.order_detail_star);

		after_wash_picture = (TextView) findViewById(R.id.after_wash_picture);

		washer_layout = (LinearLayout) findViewById(R.id.washer_layout);
		washer_layout.setOnClickListener(this);

		nearby_image = (ImageView) findViewById(R.id.nearby_image);
		imPhone = (ImageView) findViewById(R.id.im_phone);

		imPhone.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// ACTION_CALL places the call directly rather than opening the dialer with the
				// number filled in.
				intent.setData(Uri.parse("tel:"+wokerMobile));
				startActivity(intent);

			}

		});

		// First fetch; onResume sends the same request again, so a fresh start makes two requests.
		SHService.getOrderDetail(orderID, getOrdersRespHandler());

		galleryBefore = (GridView) findViewById(R.id.gallery_before);
		// imageUrlsBefore is still null here; getCount returns 0 for null, so the grid stays empty
		// until the response supplies URLs.
		adapterBefore = new ImageGridViewAdapter(imageUrlsBefore);
		galleryBefore.setAdapter(adapterBefore);

		galleryBefore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the field at tap time, so the pager gets the list from the latest
				// response.
				startImagePagerActivity(position, new ArrayList<String>(
						imageUrlsBefore));
			}
		});

		galleryAfter = (GridView) findViewById(R.id.gallery_after);
		adapterAfter = new ImageGridViewAdapter(imageUrlsAfter);
		galleryAfter.setAdapter(adapterAfter);

		galleryAfter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startImagePagerActivity(position, new ArrayList<String>(
						imageUrlsAfter));
			}
		});
	}

	private void startImagePagerActivity(int position, ArrayList<String> list) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// Passes the URL list and the tapped index as extras under these two keys.
		intent.putStringArrayListExtra("com.nostra13.example.universalimageloader.IMAGES", list);
		intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every return to the screen, for example after payment, so the states and
		// buttons reflect the server.
		SHService.getOrderDetail(orderID, getOrdersRespHandler());
	}

	List<String> imageUrlsBefore;
	List<String> imageUrlsAfter;

	public void onClick(View vw) {
		Intent intent;
		switch (vw.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			SHService.cancelOrderDetail(orderID, cancleOrdersRespHandler());
			break;
		case R.id.pay_now:

			// A paid or cancelled order never opens payment; only FINISH_WASHING plus PAID opens
			// commenting. Any other pay state, for example UNPAID, goes to the else branch and
			// opens OrderPayActivity.
			if(orderPayStateStr.equals("PAID") || orderPayStateStr.equals("CANCEL")){
			
				if(orderStateStr.equals("FINISH_WASHING") && orderPayStateStr.equals("PAID")){
					Intent commentIntent = new Intent(this, CommentActivity.class);
					commentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					commentIntent.putExtra("orderId",orderIdStr);
					startActivity(commentIntent);
				}
				
			}else{
				intent = new Intent(this, OrderPayActivity.class);
				Bundle mBundle = new Bundle();
				intent.putExtra("orderId", orderIdStr);
				intent.putExtra("orderNO", orderNOStr);
				intent.putExtra("orderPrice", moneyStr);
				intent.putExtras(mBundle);
				// Started for a result under Const.PAY_FOR_ORDER; the refetch in onResume picks up
				// the new pay state.
				startActivityForResult(intent, Const.PAY_FOR_ORDER);
			}
			break;
		case R.id.washer_layout:
			// worker is null until a response includes one, so taps before then do nothing.
			if (worker != null) {
				intent = new Intent();
				intent.setClass(this, WorkerDetailsFromOrderDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", worker);
				bundle.putString("orderId", orderIdStr);
				bundle.putString("commentState", commentState);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public SHResponseHandler getOrdersRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SHResponseJson response) {
				// A null parsed response means a network-level failure; otherwise the server's
				// body text is shown.
				if (response == null) {
					AppInfo.showToast(OrderDetailActivity.this, getString(R.string.net_error));
				} else {
					if (response != null) {
						AppInfo.showToast(OrderDetailActivity.this,response.getBody());
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, final SHResponseJson response) {
				System.out.println(strResponse);
				super.onSuccess(statusCode, headers, strResponse, response);

				// A failed business result shows the server message and leaves the views
				// unchanged.
				if (response.isSuccess()) {
					try {
						OrderDetailInfo detail = JSON
								.parseObject(response.getBody(),
										OrderDetailInfo.class);
						System.out.println(detail);
						orderId.setText(getResources().getString(
								R.string.order_number)
								+ detail.getOrderNo());
						orderTime.setText(detail.getCreateTime());
						orderState.setText(Utils.eng2cn(detail.getState()));
						
						orderStateStr = detail.getState();
					
						orderPayStateStr = detail.getPayState();
						payState.setText(Utils.eng2cn(detail.getPayState()));

						// amounts are stored in fen; shown in yuan
						orderPrice.setText(detail.getAmount() / 100 + "元");
						orderNOStr = detail.getOrderNo();
						orderIdStr = detail.getId();
						// Raw amount, e.g. 2500, before the division by 100 applied for display.
						moneyStr = detail.getAmount() + "";

						// Each payment row first resets to ￥0, so rows with no matching payment
						// entry show zero even after a refresh.
						orderBalance.setText(getString(R.string.balance_pay)
								+ "￥" + "0");
						orderCoupon.setText(getString(R.string.coupon_pay)
								+ "￥" + 0);
						orderCrash.setText(getString(R.string.current_pay)
								+ "￥" + "0");
						if (detail.getPays().size() > 0) {
							List<OrderPay> op = detail.getPays();
							// Each entry overwrites its row: BALANCE and COUPON have their own
							// rows, and any other pay type goes to the cash row. With two entries
							// of the same type, the later one wins.
							for (int i = 0; i < op.size(); i++) {
								OrderPay o = op.get(i);
								if ("BALANCE".equals(o.getPayType())) {
									orderBalance
											.setText(getString(R.string.balance_pay)
													+ "￥"
													+ o.getPayAmount() / 100);
								} else if ("COUPON".equals(o.getPayType())) {
									orderCoupon
											.setText(getString(R.string.coupon_pay)
													+ "￥"
													+ o.getPayAmount() / 100);
								} else {
									orderCrash
											.setText(getString(R.string.current_pay)
													+ "￥"
													+ o.getPayAmount() / 100);
								}
							}
						}

						imageUrlsBefore = detail.getBeforeImgs();
						// Hides the before grid when no photos exist; otherwise the adapter's list
						// is replaced and the grid redrawn.
						if (imageUrlsBefore.size() <= 0) {
							galleryBefore.setVisibility(View.GONE);
						} else {
							galleryBefore.setVisibility(View.VISIBLE);
							adapterBefore.clearAll();
							adapterBefore.addUrls(imageUrlsBefore);
							galleryBefore.setSelection(1);
							adapterBefore.notifyDataSetChanged();
						}
						imageUrlsAfter = detail.getAfterImgs();
						if (imageUrlsAfter.size() <= 0) {
							// With no after photos, the after_wash_picture text shows in place of
							// the grid.
							after_wash_picture.setVisibility(View.VISIBLE);
							galleryAfter.setVisibility(View.GONE);
						} else {
							after_wash_picture.setVisibility(View.GONE);
							galleryAfter.setVisibility(View.VISIBLE);
							adapterAfter.clearAll();
							adapterAfter.addUrls(imageUrlsAfter);
							galleryAfter.setSelection(1);
							adapterAfter.notifyDataSetChanged();
						}
						payNow.setVisibility(View.VISIBLE);
						// Example: FINISH_WASHING with UNPAID enables "pay now"; FINISH_WASHING
						// with PAID and commentState "0" enables "comment". Every other
						// combination disables the button, which matches the two branches onClick
						// handles.
						if ("FINISH_WASHING".equals(orderStateStr)
								&& !"PAID".equals(orderPayStateStr)) {
							payNow.setText(R.string.pay_now);
							payNow.setEnabled(true);
						}else if(orderStateStr.equals("FINISH_WASHING") && orderPayStateStr.equals("PAID") && detail.getCommentState().equals("0")){
							payNow.setEnabled(true);
							payNow.setText(R.string.commit_comment);
						}
						else {
							payNow.setEnabled(false);
						}
						// A payment still in progress only triggers a tip; the button stays
						// disabled unless the state is FINISH_WASHING.
						if ("PAYING".equals(orderPayStateStr)) {
							AppInfo.showToast(OrderDetailActivity.this,
									R.string.paying_tip);
						}

						// Cancel is offered only before washing starts: any state other than
						// WASHING, ARRIVED, FINISH_WASHING or END wires btnRight to this activity.
						if (   !orderStateStr.equals("WASHING")  && !orderStateStr.equals("ARRIVED") && !orderStateStr.equals("FINISH_WASHING")&& !orderStateStr.equals("END")) {
							btnRight.setOnClickListener(OrderDetailActivity.this);
							setBtnText("", "取消");
						} else {
							btnRight.setVisibility(View.GONE);
						}

						carLocation.setText(detail.getAddr());
						carInfo.setText(detail.getCarLicenseNo());

						worker = detail.getWorker();
						commentState = detail.getCommentState();
						if (detail.getWorker() != null) {
							washerName.setText(detail.getWorker().getRealName());
							washerWorknumber.setText(detail.getWorker()
									.getEmployeeNo());
							// The star value arrives as a string and is parsed to a float for the
							// rating bar.
							Utils.setRating(rb, Float.parseFloat(detail
									.getWorker().getStar()));
							
							wokerMobile = detail.getWorker().getMobile();

							// Loads asynchronously and replaces the head image only when a bitmap
							// arrives, after reshaping it with convertHeadPicture.
							ImageLoaderUtil.getImageLoader().loadImage(
									detail.getWorker().getHeadIcon(), options, new ImageLoaderUtilListener() {

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (loadedImage != null) {
												nearby_image
														.setImageBitmap(Utils.convertHeadPicture(loadedImage));
											}
										}
									});

						}

					} catch (Exception ex) {
						// Any exception while filling views is only printed, so views set before
						// it keep their new values.
						ex.printStackTrace();
					}
				} else {
					AppInfo.showToast(OrderDetailActivity.this, response.getMsg());
				}
			}

		};
	}

	public SHResponseHandler cancleOrdersRespHandler() {
		return new SHResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String responseString,
					SHResponseJson response) {
				// With no parsed response the screen stays open; a parsed failure shows the body
				// and closes it.
				if (response == null) {
					AppInfo.showToast(OrderDetailActivity.this, getString(R.string.net_error));
				} else {
					AppInfo.showToast(OrderDetailActivity.this, response.getBody());
					OrderDetailActivity.this.finish();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse, SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				if (response == null) {
					AppInfo.showToast(OrderDetailActivity.this, getString(R.string.net_error));
				} else {
					if (response.isSuccess()) {
						// Tells listeners for UPDATE_MAIN_UI_BROADCAST to refresh before this
						// screen closes.
						OrderDetailActivity.this.sendBroadcast(new Intent(
								"UPDATE_MAIN_UI_BROADCAST"));

						OrderDetailActivity.this.finish();
					} else {
						AppInfo.showToast(OrderDetailActivity.this, response.getMsg());
					}
				}
			}
		};
	}

	/**
	 * Grid adapter over a URL list that it holds by reference, not as a copy; it serves both photo
	 * grids and loads each cell with the shared options.
	 */
	private class ImageGridViewAdapter extends BaseAdapter {
		List<String> imageUrls;

		public ImageGridViewAdapter(List<String> urls) {
			imageUrls = urls;
		}

		@Override
		public int getCount() {
			return (imageUrls == null) ? 0 : imageUrls.size();
		}

		public void addUrls(List<String> urls) {
			// Replaces the list reference; callers follow it with notifyDataSetChanged so the grid
			// redraws.
			imageUrls = urls;
		}

		public void clearAll() {
			imageUrls = null;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a URL; the click listeners read the URL lists
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when there is one; the cast assumes item_gallery_image's
			// root is an ImageView.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);
			}

			// The image loader fills the view asynchronously, showing the stub image until the
			// load finishes.
			ImageLoaderUtil.getImageLoader().displayImage(
					imageUrls.get(position), imageView, options);
			return imageView;
		}
	}

	GridView galleryBefore;
	GridView galleryAfter;

	private DisplayImageOptions options;
	ImageGridViewAdapter adapterBefore;
	ImageGridViewAdapter adapterAfter;
}
