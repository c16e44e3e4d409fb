/*
 * Binds coupon records to fixed-ratio card rows with title, shortened time, amount, description
 * and an optional background image loaded by Universal Image Loader. The display options are built
 * once in the constructor and shared by every row. Card height is set from the screen width only
 * when a row is first inflated, so recycled rows keep it.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.CouponInfo;
import com.welravik.carwashing.util.ImageLoaderUtil;
import com.welravik.carwashing.util.Utils;

import java.util.List;

public class CouponAvailableAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<CouponInfo> couponList;
	DisplayImageOptions optionBg;
	DisplayImageOptions optionHead;

	public CouponAvailableAdapter(Context context, List<CouponInfo> list) {
		mContext = context;
		couponList = list;
		mInflater = LayoutInflater.from(context);


		// Background images show the white drawable while loading, are cached in memory and on
		// disk, and are decoded as RGB_565.
		optionBg = new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_white).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		optionHead = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.button_gray)
			.showImageOnFail(R.drawable.button_gray_pressed)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return couponList == null ? 0 : couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Empties the caller's list in place without calling notifyDataSetChanged, so the caller must
     * refresh the view itself.
     */
    public void removeAll(){
        couponList.clear();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_coupon_choice_2, parent, false);

			holder = new ViewHolder();			
			holder.couponName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			holder.couponTime = (TextView) convertView.findViewById(R.id.coupon_time);
			holder.couponAmount = (TextView) convertView.findViewById(R.id.coupon_money);
			holder.descripe = (TextView)convertView.findViewById(R.id.coupon_descripe);
			holder.imageViewBackground = (ImageView) convertView.findViewById(R.id.ImageViewBackground);
            LinearLayout linear = (LinearLayout)convertView.findViewById(R.id.coupon_item);
            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) linear.getLayoutParams();
            int width = Utils.getScreenWidth(mContext);
            // Keeps card height at 260/700 of the screen width; a 1080 px screen gives 1080 * 260
            // / 700 = 401 px after integer division.
            linearParams.height = width * 260 / 700;
            linear.setLayoutParams(linearParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CouponInfo couponInfo = (CouponInfo) getItem(position);

		holder.couponName.setText(couponInfo.getTitle());	
        // A null create time clears the time view.
        if (couponInfo.getCreateTime() != null){
            String timeStr=couponInfo.getCreateTime();
            // Strings longer than 12 characters are cut to their first 10: a 19-character time
            // keeps 10 characters, while one of exactly 12 is shown whole.
            if (timeStr.length() > 12){
                timeStr = timeStr.substring(0,10);
            }
            holder.couponTime.setText(timeStr);
        } else {
            holder.couponTime.setText("");
        }
		// The amount is converted by fen2yuan and followed by the yuan string resource.
		holder.couponAmount.setText(Utils.fen2yuan(couponInfo.getAmount())+mContext.getResources().getString(R.string.yuan));
		holder.descripe.setText(couponInfo.getDescription());
		String bgdAddr = couponInfo.getBackgroundImg();
		// The image is loaded only for a non-empty URL; otherwise any load still running for the
		// view is cancelled and it shows the plain white background.
		if (bgdAddr != null && bgdAddr.length()>0)
			ImageLoaderUtil.getImageLoader().displayImage(couponInfo.getBackgroundImg(),holder.imageViewBackground,optionBg);
		else {
			ImageLoaderUtil.getImageLoader().cancelDisplayTask(holder.imageViewBackground);
			holder.imageViewBackground.setImageResource(R.drawable.bg_white);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView couponName;
		private TextView couponTime;
		private TextView couponAmount;
		private TextView descripe;
		private ImageView imageViewBackground;
	}
}
