/*
 * Binds message records to rows showing title and creation time, reusing rows through a ViewHolder
 * tag. The list is kept by reference, so the caller's changes appear after the next
 * notifyDataSetChanged.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.MessageInfo;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final List<MessageInfo> messageList;
	public MessageAdapter(Context context,List<MessageInfo> list){
		messageList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return messageList==null?0:messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			// The title goes into the view with id descripe, held here as name.
			holder.name= (TextView)convertView.findViewById(R.id.descripe);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MessageInfo messageInfo = (MessageInfo)getItem(position);
		// Both texts are set on every bind, so a recycled row never keeps an older message.
		holder.name.setText(messageInfo.getTitle());
		holder.time.setText(messageInfo.getCreateTime());
		return convertView;
	}
	
	static class ViewHolder{		
		private TextView name;
		private TextView time;
	}
}
