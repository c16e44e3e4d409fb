/*
 * Binds balance-flow records to rows showing a flow label, the creation time and a signed amount.
 * Rows are recycled through a ViewHolder tag, and the list is the caller's own reference.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.Balance;
import com.welravik.carwashing.util.Utils;

import java.util.List;

public class CashAvailableAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final List<Balance> balanceList;

	public CashAvailableAdapter(Context context,List<Balance> list){
		balanceList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return balanceList==null?0:balanceList.size();
	}

	@Override
	public Object getItem(int position) {
		return balanceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_cash, parent, false);
			holder = new ViewHolder();
			holder.cashWay= (TextView)convertView.findViewById(R.id.way);
			holder.cashTime = (TextView)convertView.findViewById(R.id.time);
			holder.cash = (TextView)convertView.findViewById(R.id.cash);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// getItem returns the Balance itself, so this cast always matches.
		Balance balance = (Balance)getItem(position);
		// The label text is whatever Utils.crashType returns for the flow type.
		holder.cashWay.setText(Utils.crashType(balance.getFlowType()));
		holder.cashTime.setText(balance.getCreateTime());
		// Only the exact string "DEPOSIT" gets a plus sign; every other flow type, including an
		// unknown one, is shown as a deduction. A null flow type throws here.
		if(balance.getFlowType().equals("DEPOSIT")){
			// The amount goes through Utils.fen2yuan before the sign is prefixed.
			holder.cash.setText("+"+Utils.fen2yuan(balance.getFlowAmount()));
		}else{
			holder.cash.setText("-"+Utils.fen2yuan(balance.getFlowAmount()));
		}
		return convertView;
	}
	
	static class ViewHolder{		
		private TextView cashWay;
		private TextView cashTime;
		private TextView cash;
	}
}
