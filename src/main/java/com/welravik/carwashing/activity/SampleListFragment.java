/*
 * Builds the side menu: it inflates the menu layout, wires its menu rows to one click handler, and
 * shows the logged-in user's phone number, balance and coupon count, or hides them when no user is
 * logged in. Displayed user data is refreshed through a broadcast. onCreateView registers
 * userInfoReceiver and then sends UPDATE_USERINFO_BROADCAST itself. The receiver either reads the
 * cached UserInfo from UserStatusManager or asks the server via SHService.getUserHomeInfo, whose
 * handler writes the reply back into UserStatusManager. onClick maps each row to a screen and
 * sends logged-out users to Login for rows that need an account.
 */
package com.welravik.carwashing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.Customer;
import com.welravik.carwashing.beans.UserInfo;
import com.welravik.carwashing.data.SHResponseHandler;
import com.welravik.carwashing.data.SHResponseJson;
import com.welravik.carwashing.data.SHService;
import com.welravik.carwashing.data.UserStatusManager;

import org.apache.http.Header;

public class SampleListFragment extends Fragment implements View.OnClickListener{
	private LinearLayout historyOrderView,rechargeDetail,price,
							surprise,message,more,friends;
	private RelativeLayout userInforRL = null;
	private TextView mycoupon = null;
	private TextView myCash = null;
	private TextView phoneNumber = null;
	private RelativeLayout hotline = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.main_menu, null);
		initView(view);
		// Registration comes before the broadcast below so this fragment's own receiver gets it;
		// the intent carries no "from" extra, so for a logged-in user it takes the server-fetch
		// path rather than the cached one.
		registReceiver();
		Intent intent = new Intent(
				"UPDATE_USERINFO_BROADCAST");
		getActivity().sendBroadcast(intent);
		return view;
	}
	
	private void initView(View view){


		historyOrderView = (LinearLayout)view.findViewById(R.id.menu_historyorder);
		historyOrderView.setOnClickListener(this);
		
		
		rechargeDetail = (LinearLayout)view.findViewById(R.id.menu_rechargedetail);
		rechargeDetail.setOnClickListener(this);
		
		price = (LinearLayout)view.findViewById(R.id.menu_price);
		price.setOnClickListener(this);
		
		surprise = (LinearLayout)view.findViewById(R.id.surpriseId);
		surprise.setOnClickListener(this);
		
		message = (LinearLayout)view.findViewById(R.id.message);
		message.setOnClickListener(this);
		
		hotline = (RelativeLayout)view.findViewById(R.id.hotline);
		hotline.setOnClickListener(this);
		
		userInforRL = (RelativeLayout)view.findViewById(R.id.userInforRL);
		userInforRL.setOnClickListener(this);
		
		more = (LinearLayout)view.findViewById(R.id.more);
		more.setOnClickListener(this);
		mycoupon = (TextView)view.findViewById(R.id.mycoupon);
		mycoupon.setOnClickListener(this);
		myCash = (TextView)view.findViewById(R.id.myCash);
		myCash.setOnClickListener(this);
		phoneNumber = (TextView)view.findViewById(R.id.phoneNumber);
		
		friends = (LinearLayout)view.findViewById(R.id.friends);
		friends.setOnClickListener(this);
		
		// Filled from the cached UserInfo at creation, before any server reply; logged-out users
		// see the no_login text, and INVISIBLE hides balance and coupon while keeping their space
		// in the layout.
		if(UserStatusManager.isLogin()){
			UserInfo userInfo = UserStatusManager.getUserInfo();
			phoneNumber.setText(userInfo.getPhone());
			// Integer division by 100 drops the remainder, so a total of 1250 shows as ￥12.
			myCash.setText(getResources().getString(R.string.balance)+" "+"￥"+Integer.valueOf(userInfo.getTotal())/100);
			mycoupon.setText(getResources().getString(R.string.coupon_number2)+" "+userInfo.getCouponNO()+getString(R.string.zhang));
		}else{
			phoneNumber.setText(R.string.no_login);
			myCash.setVisibility(View.INVISIBLE);
			mycoupon.setVisibility(View.INVISIBLE);
		}
		
	}
	/**
	 * On success with a logged-in user, the parsed Customer is written back into the stored
	 * UserInfo before the views are updated. Later reads from UserStatusManager, as in initView,
	 * then see the same values. Balance and total are stored in fen, as the server gives them;
	 * only the text shows yuan.
	 */
	public SHResponseHandler getHomeInfoRespHandler(){
		// Handler for the home-info request issued by userInfoReceiver; both callbacks call
		// Fragment methods such as getActivity and getString, so they expect the fragment to still
		// be attached when the reply arrives.
		return new SHResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String errorBody,SHResponseJson response) {
				// With no parsed response the failure is reported as a generic network error;
				// otherwise the response body text is shown as the toast.
				if(response == null){
					AppInfo.showToast(getActivity(), getString(R.string.net_error));
				}else if(response != null){
					AppInfo.showToast(getActivity(), response.getBody());
				}
			}
	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String strResponse,SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse,response);
				// Three outcomes: a successful response updates the views, a null response shows
				// the network error toast, and an unsuccessful response shows its msg field.
				if(response!=null && response.isSuccess()){
					// Login state is read when the reply arrives; a user who is logged out by then
					// gets the logged-out view instead of the fetched values.
					if(!UserStatusManager.isLogin()){
						phoneNumber.setText(R.string.no_login);
						myCash.setVisibility(View.INVISIBLE);
						mycoupon.setVisibility(View.INVISIBLE);
					}else{
						try{
							// Any exception from parsing or from the updates below is caught and
							// discarded, so the views keep whatever state they reached when it was
							// thrown.
							Customer customer = JSON.parseObject(response.getBody(),Customer.class);
							// Same truncating division as initView: a total of 1999 gives "19".
							String balance = customer.getTotal() / 100+"";
							String couponNum = customer.getCouponNum() +"";
							UserInfo userInfo = UserStatusManager.getUserInfo();
							// Balance and total both receive the raw total, so the Login path in
							// userInfoReceiver, which reads getBalance, shows the same figure as
							// initView, which reads getTotal.
							userInfo.setBalance(customer.getTotal()+"");
							userInfo.setCouponNO(couponNum);
							userInfo.setTotal(customer.getTotal()+"");
							userInfo.setPresent(customer.getPresent()+"");
							UserStatusManager.setUserInfo(userInfo);
							phoneNumber.setText(userInfo.getPhone());
							mycoupon.setText(getResources().getString(R.string.coupon_number2)+" "+couponNum+getString(R.string.zhang));
							// Made visible again because the logged-out branches set these views
							// INVISIBLE.
							mycoupon.setVisibility(View.VISIBLE);
							myCash.setText(getResources().getString(R.string.balance)+" "+"￥"+balance);
							myCash.setVisibility(View.VISIBLE);
						}catch(Exception ex){
						}
					}
				}else if(response == null){
					AppInfo.showToast(getActivity(), getString(R.string.net_error));
				}else{
					AppInfo.showToast(getActivity(), response.getMsg());
				}
				System.out.println(strResponse);
			}
		};
	}
	/**
	 * Updates the user section whenever UPDATE_USERINFO_BROADCAST arrives while registered. For a
	 * logged-in user, an intent whose "from" extra equals "Login" is shown straight from the
	 * cached UserInfo and login phone, and any other intent starts a server request.
	 */
	private final BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UserStatusManager.isLogin()){			
				String from = null;
				if(intent!=null){
					from = intent.getStringExtra("from");
				}
				if(from!=null && "Login".equals(from)){
					UserInfo userInfo = UserStatusManager.getUserInfo();
					phoneNumber.setText(UserStatusManager.getLoginPhone());
					String balance = userInfo.getBalance();
					// A null or empty balance hides the text instead of being parsed; otherwise
					// the string is parsed and truncated to whole units, e.g. "500" shows ￥5.
					if(balance != null && !"".equals(balance) ){
						myCash.setVisibility(View.VISIBLE);
						myCash.setText(getResources().getString(R.string.balance)+" "+"￥"+Integer.valueOf(balance)/100);
					}else{
						myCash.setVisibility(View.INVISIBLE);
					}
					String coupon = userInfo.getCouponNO();
					// The coupon count gets the same empty check but is shown as stored, without
					// parsing.
					if(coupon != null && !"".equals(coupon)){
						mycoupon.setVisibility(View.VISIBLE);
						mycoupon.setText(getResources().getString(R.string.coupon_number2)+" "+coupon+getString(R.string.zhang));
					}else{
						mycoupon.setVisibility(View.INVISIBLE);
					}
				}else{
					SHService.getUserHomeInfo(getHomeInfoRespHandler());
				}
			}else{
				phoneNumber.setText(R.string.no_login);
				myCash.setVisibility(View.INVISIBLE);
				mycoupon.setVisibility(View.INVISIBLE);
			}
		}
	};
	/**
	 * Registered on the host activity, so onDestroy must unregister from that same activity.
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPDATE_USERINFO_BROADCAST");
		getActivity().registerReceiver(userInfoReceiver, filter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(userInfoReceiver);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Rows that need an account open Login and return before startActivity when no user is
		// logged in; the other rows build their target intent and share the single startActivity
		// at the end.
		Intent intent=null;
		switch (v.getId()) {
		case R.id.menu_historyorder:
			if (UserStatusManager.isLogin())
				intent=new Intent(getActivity(), OrderListActivity.class);
			else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		case R.id.menu_price:
			intent=new Intent(getActivity(), PriceActivity.class);
			break;
		case R.id.friends:
			intent=new Intent(getActivity(), ShareActivity.class);
			break;
		case R.id.userInforRL:
			if (UserStatusManager.isLogin())
				intent = new Intent(getActivity(), Account.class);
			else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		case R.id.myCash:
			if (UserStatusManager.isLogin()){
				intent = new Intent(getActivity(), CashActivity.class);
			}
			else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		case R.id.mycoupon:
			if (UserStatusManager.isLogin())
				intent = new Intent(getActivity(), CouponActivity.class);
			else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		case R.id.menu_rechargedetail:
			if (UserStatusManager.isLogin()){
				intent=new Intent(getActivity(), RechargeDetail.class);
			}
			else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		case R.id.surpriseId:
			if (UserStatusManager.isLogin()){
				intent=new Intent(getActivity(), SurpriseActivity.class);
			}
			else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		case R.id.more:
			intent=new Intent(getActivity(), MoreActivity.class);
			break;
		case R.id.message:
			if (UserStatusManager.isLogin()){
				intent = new Intent(getActivity(), MessageActivity.class);
			}else{
				Login.start(getActivity(), null);
				return ;
			}
			break;
		// The hotline places the call itself and returns, so it never reaches the startActivity
		// below.
		case R.id.hotline:
			callHotline();
			return;
		default:
			break;
		}
		startActivity(intent);
	}
	
	private void callHotline() {
		// ACTION_CALL dials at once instead of opening the dialer, which Android allows only when
		// the app holds the CALL_PHONE permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-0000000")));
	}
}
