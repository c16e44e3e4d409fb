/*
 * Binds price entries to rows with name, description and price text. The price is shown as the
 * ready-made getPriceDesc string, so no conversion happens here. Rows recycle through a ViewHolder
 * tag over the caller's list, which getCount treats as empty when null.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.PriceInfo;

import java.util.List;

public class PriceAdapter extends BaseAdapter {

	
	private final LayoutInflater mInflater;

	private final List<PriceInfo> priceList;	

	public PriceAdapter(Context context,List<PriceInfo> list){
		
		priceList = list;
		mInflater = LayoutInflater.from(context);

	}
	
	@Override
	public int getCount() {
		return priceList==null?0:priceList.size();
	}

	@Override
	public Object getItem(int position) {
		return priceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_price, parent, false);
			holder = new ViewHolder();
			holder.name= (TextView)convertView.findViewById(R.id.name);
			holder.descripe = (TextView)convertView.findViewById(R.id.descripe);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// getItem returns the PriceInfo itself, so the cast matches; a position past the list's
		// end throws from List.get.
		PriceInfo priceInfo = (PriceInfo)getItem(position);
		holder.name.setText(priceInfo.getName());
		holder.descripe.setText(priceInfo.getDescription());
		holder.price.setText(priceInfo.getPriceDesc());
		
		return convertView;
	}
	
	static class ViewHolder{		
		private TextView name;
		private TextView descripe;
		private TextView price;
	}

}
