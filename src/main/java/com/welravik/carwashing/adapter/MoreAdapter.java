/*
 * Binds menu entries to rows with a name, optional version text and an icon drawn as the image
 * view's background. Rows are recycled through a ViewHolder tag, and every field is set again on
 * each bind.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.MoreInfo;

import java.util.List;

public class MoreAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final List<MoreInfo> moreList;
	public MoreAdapter(Context context,List<MoreInfo> list){
		moreList = list;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return moreList==null?0:moreList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the MoreInfo itself, so the cast in getView always matches.
		return moreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_more, parent, false);
			holder = new ViewHolder();
			holder.name= (TextView)convertView.findViewById(R.id.name);
			holder.version = (TextView)convertView.findViewById(R.id.version);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		MoreInfo moreInfo = (MoreInfo)getItem(position);
		holder.name.setText(moreInfo.getName());		
		// A null or empty version clears the text a recycled row may still show.
		if(moreInfo.getVersion()!=null&&!"".equals(moreInfo.getVersion())){
			holder.version.setText(moreInfo.getVersion());
		}else{
			holder.version.setText("");
		}
		// getImageId is used as a drawable resource id and set as the background, not the image
		// source; an id of 0 clears the background.
		holder.image.setBackgroundResource(moreInfo.getImageId());
		return convertView;
	}
	
	static class ViewHolder{		
		private TextView name;
		private TextView version;
		private ImageView image;
	}
}
