/*
 * Binds order records to rows showing location, order number, state, pay state, creation time and
 * price. Labels come from string resources joined to each field, and state values pass through
 * Utils.eng2cn before display. Rows recycle through a ViewHolder tag; the list is the caller's
 * reference, and removeAll empties it in place without notifying.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.OrderDetailInfo;
import com.welravik.carwashing.util.Utils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter{
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<OrderDetailInfo> orderList;
	public OrderListAdapter(Context context,List<OrderDetailInfo> list){
		mContext = context;
		orderList = list;
		mInflater = LayoutInflater.from(context);
	}

    /**
     * Clears the shared list; a null list passed to the constructor makes this throw.
     */
    public void removeAll(){
        orderList.clear();
    }

	@Override
	public int getCount() {
		return orderList==null?0:orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_order_list, parent,false);
			holder = new ViewHolder();
			holder.location = (TextView)convertView.findViewById(R.id.car_location);
			holder.orderID = (TextView)convertView.findViewById(R.id.order_id);
			holder.state = (TextView)convertView.findViewById(R.id.order_state);
			holder.orderTime = (TextView)convertView.findViewById(R.id.order_time);
			holder.price = (TextView)convertView.findViewById(R.id.order_money);
			holder.state2=(TextView)convertView.findViewById(R.id.order_state2);
			convertView.setTag(holder);

		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		final OrderDetailInfo orderInfo = (OrderDetailInfo)getItem(position);

		// getText returns a CharSequence; joining it with + yields plain String text, so any
		// styling in the resource is dropped.
		holder.location.setText(mContext.getResources().getText(R.string.car_location)+orderInfo.getAddr());
		// getCreateTime must be non-null, since toString is called on it directly.
		holder.orderTime.setText(orderInfo.getCreateTime().toString());
		// The amount is divided by 100 before the yuan string is appended.
		holder.price.setText(orderInfo.getAmount()/100+mContext.getResources().getText(R.string.yuan).toString());
		holder.orderID.setText(mContext.getResources().getText(R.string.order_NO)+orderInfo.getOrderNo());
		holder.state.setText(mContext.getResources().getText(R.string.order_state)+Utils.eng2cn(orderInfo.getState()));
		// The second state view shows only the converted pay state, with no label.
		holder.state2.setText(Utils.eng2cn(orderInfo.getPayState()));
		return convertView;
	}

	static class ViewHolder{
		private TextView location;
		private TextView orderID;
		private TextView state;
		private TextView orderTime;
		private TextView price;
		private TextView state2;
	}

}
