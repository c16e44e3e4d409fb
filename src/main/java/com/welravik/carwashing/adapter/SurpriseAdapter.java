/*
 * Supplies SurperiseInfo items to an Android list view, one row each, reusing row views through a
 * ViewHolder kept in the view's tag. getView fills a row's name, content and period text, starts
 * an image load with the default-drawable options built in the constructor, and then shows up to
 * three activity tags parsed from the item's comma-separated activity type.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.SurperiseInfo;
import com.welravik.carwashing.util.ImageLoaderUtil;

import java.util.List;

public class SurpriseAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Reassigned on each getView call; it only refers to the holder of the row being bound at that
	 * moment.
	 */
	private ViewHolder holder = null;

	private final List<SurperiseInfo> surpriseList;
	private final DisplayImageOptions options;

	public SurpriseAdapter(Context context, List<SurperiseInfo> surpriseList) {
		this.surpriseList = surpriseList;
		this.mInflater = LayoutInflater.from(context);

		// Built once and shared by every row: the same default drawable shows while an image
		// loads, when its URL is empty and when loading fails, and loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_driver)
				.showImageForEmptyUri(R.drawable.default_driver)
				.showImageOnFail(R.drawable.default_driver).cacheInMemory().cacheOnDisc()
				.build();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return surpriseList == null ? 0 : surpriseList.size();
	}

	@Override
	public Object getItem(int position) {
		return surpriseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row layout params that
			// match the parent; the list view attaches the row itself.
			convertView = mInflater.inflate(R.layout.item_surprise, parent,false);// 创建一个ViewHolder
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.descripe = (TextView) convertView.findViewById(R.id.descripe);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.free = (TextView) convertView.findViewById(R.id.free);
			holder.specialOffers = (TextView) convertView.findViewById(R.id.specialOffers);
			holder.sendCoupon = (TextView) convertView.findViewById(R.id.sendCoupon);
			holder.vocalConcert = (TextView) convertView.findViewById(R.id.vocalConcert);
			holder.buyHouse = (TextView) convertView.findViewById(R.id.buyHouse);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			// 直接从convertView中拿取Holder
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still carries the tag visibility and left margins of the item it showed
		// before. All five tags are hidden and their margins cleared first, and then only this
		// item's tags are shown.
		holder.free.setVisibility(TextView.GONE);
		holder.specialOffers.setVisibility(TextView.GONE);
		holder.sendCoupon.setVisibility(TextView.GONE);
		holder.vocalConcert.setVisibility(TextView.GONE);
		holder.buyHouse.setVisibility(TextView.GONE);
		((LinearLayout.LayoutParams) holder.specialOffers.getLayoutParams()).leftMargin = 0;
		((LinearLayout.LayoutParams) holder.sendCoupon.getLayoutParams()).leftMargin = 0;
		((LinearLayout.LayoutParams) holder.vocalConcert.getLayoutParams()).leftMargin = 0;
		((LinearLayout.LayoutParams) holder.buyHouse.getLayoutParams()).leftMargin = 0;
		
		
		SurperiseInfo info = (SurperiseInfo) getItem(position);
		
		holder.name.setText(info.getName());
		holder.descripe.setText(info.getContent());
		holder.time.setText(info.getPeriod());
		String bgUrl = info.getImgUrl();
		System.out.println(bgUrl);
		ImageLoaderUtil.getImageLoader().displayImage(bgUrl, holder.image, options);
		// The activity type must be non-null here, as split is called on it directly; entries are
		// not trimmed, so "A, B" yields " B" with a leading space, which matches none of the known
		// strings.
		String[] activityTypes = info.getActivityType().split(",");
		for(int i =0;i<activityTypes.length;i++){
			// Only the first three entries are examined: with four types, the fourth never shows.
			if(i>=3){
				break;
			}
			// Each known string makes its own tag visible; an unknown entry shows nothing but
			// still uses up one of the three slots.
			if("免费".equals(activityTypes[i])){
				holder.free.setVisibility(TextView.VISIBLE);
			}else if("优惠".equals(activityTypes[i])){
				holder.specialOffers.setVisibility(TextView.VISIBLE);
				// A tag matched at index 0 keeps the zero margin set above; at index 1 or 2 it
				// gets a 10 px left margin (setMargins takes pixels) to space it from earlier
				// tags.
				if(i!=0){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.specialOffers.getLayoutParams();
					params.setMargins(10, 0, 0, 0);
					holder.specialOffers.setLayoutParams(params);
				}
			}else if("送券".equals(activityTypes[i])){
				holder.sendCoupon.setVisibility(TextView.VISIBLE);
				if(i!=0){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.sendCoupon.getLayoutParams();
					params.setMargins(10, 0, 0, 0);
					holder.sendCoupon.setLayoutParams(params);
				}
			}else if("演唱会".equals(activityTypes[i])){
				holder.vocalConcert.setVisibility(TextView.VISIBLE);
				if(i!=0){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.vocalConcert.getLayoutParams();
					params.setMargins(10, 0, 0, 0);
					holder.vocalConcert.setLayoutParams(params);
				}
			}else if("看房团".equals(activityTypes[i])){
				holder.buyHouse.setVisibility(TextView.VISIBLE);
				if(i!=0){
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.buyHouse.getLayoutParams();
					params.setMargins(10, 0, 0, 0);
					holder.buyHouse.setLayoutParams(params);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated; getView
	 * stores it as the view's tag.
	 */
	static class ViewHolder{
		
		private TextView name;
		private TextView descripe;
		private ImageView image;
		private TextView free;
		private TextView specialOffers;
		private TextView sendCoupon;
		private TextView vocalConcert;
		private TextView buyHouse;
		private TextView time;
	}

}
