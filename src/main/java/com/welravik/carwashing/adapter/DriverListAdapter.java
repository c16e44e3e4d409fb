/*
 * Shows drivers with avatar, name, employee number, wash count, distance, star rating and state.
 * Unlike the other adapters it owns its list: setData copies the given drivers into it and calls
 * notifyDataSetChanged. Avatars load through Universal Image Loader, and
 * AnimateFirstDisplayListener replaces each loaded bitmap with the result of
 * Utils.convertHeadPicture.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.DriverInfo;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.SizeUtils;
import com.welravik.carwashing.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DriverListAdapter extends BaseAdapter{
	/**
	 * Uses default_driver as the stub, for an empty URI and on failure, with memory and disk
	 * caching.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private final Context context;
	/**
	 * Public, so callers can change it directly; getCount and getItem read it live.
	 */
	public List<DriverInfo> list;

	public DriverListAdapter(Context context){
		this.context = context;
		list=new ArrayList<DriverInfo>();
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_driver)
			.showImageForEmptyUri(R.drawable.default_driver)
			.showImageOnFail(R.drawable.default_driver)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public DriverInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		final DriverInfo driver=getItem(position);
		ViewHolder holder=null;
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_driver_list, parent,false);
			holder=new ViewHolder();
			holder.viewPicContainer=convertView.findViewById(R.id.view_pic_container);
			holder.img_drivericon=(ImageView) convertView.findViewById(R.id.img_drivericon);
			holder.text_DriverName=(TextView)convertView.findViewById(R.id.text_DriverName);
			holder.text_DriverWorkNumber=(TextView)convertView.findViewById(R.id.text_DriverWorkNumber);
			holder.text_distance=(TextView)convertView.findViewById(R.id.text_distance);
			holder.text_driveCount=(TextView)convertView.findViewById(R.id.text_driveCount);
			holder.driver_location_ratingBar=(RatingBar)convertView.findViewById(R.id.driver_location_ratingBar);
			holder.text_state=(TextView)convertView.findViewById(R.id.text_driverState);
			convertView.setTag(holder);
			// the rating bar is display-only
			holder.driver_location_ratingBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					return true;
				}
			});
		}
		else{
			holder=(ViewHolder) convertView.getTag();
			// Only recycled rows get their picture container reset to 71 dp; freshly inflated rows
			// keep the height from the layout.
			ViewGroup.LayoutParams layoutParams=holder.viewPicContainer.getLayoutParams();
			layoutParams.height = SizeUtils.dp2px(context, 71F);
			holder.viewPicContainer.setLayoutParams(layoutParams);
		}


		// Each bind requests the current driver's avatar for the row's ImageView, recycled rows
		// included.
		ImageLoaderUtil.getImageLoader().displayImage(list.get(position).getHeadIcon(), holder.img_drivericon,options, animateFirstListener);
		holder.text_DriverName.setText(driver.getRealName());
		holder.text_DriverWorkNumber.setText(driver.getEmployeeNo());
		// The count and the distance description are wrapped in fixed label text.
		holder.text_driveCount.setText("洗车: "+driver.getOrderCounter()+"次");
		// The star value arrives as a string; parseFloat throws NumberFormatException for
		// non-numeric text and NullPointerException for null.
		holder.driver_location_ratingBar.setRating(Float.parseFloat(driver.getStar()));
		holder.text_distance.setText("距离: "+driver.getDistantDes());
		holder.text_state.setText(driver.getStateDesc());

		return convertView;
	}

	static class ViewHolder{

		ImageView img_drivericon;
		TextView text_DriverName;
		ImageView img_crown;
		TextView text_DriverWorkNumber;
		TextView text_distance;
		TextView text_driveCount;
		RatingBar driver_location_ratingBar;
		TextView text_state;
		View viewPicContainer;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the loader's image in place; otherwise the converted bitmap
			// overwrites the one just loaded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				Bitmap bitmap = Utils.convertHeadPicture(loadedImage);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	//list中加数据赋值给adapter
	public void setData(List<DriverInfo> drivers){
		
		// Clears first, then copies element by element; a null argument leaves an empty list.
		// Later changes to drivers do not reach the adapter.
		list.clear();
		if(drivers!=null){
			for(DriverInfo db: drivers){
				list.add(db);
			}
		}
		
		this.notifyDataSetChanged();
	}
}
