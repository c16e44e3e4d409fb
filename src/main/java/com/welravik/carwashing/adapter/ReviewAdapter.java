/*
 * Binds EvaluateInfo rows to item_review views for a ListView. Rows are reused through a
 * ViewHolder kept in each view's tag, so findViewById runs only when a row is first inflated. The
 * star text is turned into a float before it goes to Utils.setRating. A null list counts as empty
 * in getCount, so getItem is never asked for a row of it.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.EvaluateInfo;
import com.welravik.carwashing.util.Utils;

import java.util.List;

/**
 * Comment rows of a washer: who (masked phone), stars, time and text. The list is kept by
 * reference, so caller changes need notifyDataSetChanged.
 */
public class ReviewAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final List<EvaluateInfo> reviewList;

	public ReviewAdapter(Context context, List<EvaluateInfo> list) {
		reviewList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows an empty list instead of throwing.
		return reviewList == null ? 0 : reviewList.size();
	}

	@Override
	public Object getItem(int position) {
		return reviewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row brings its holder
		// in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_review, parent, false);
			holder = new ViewHolder();
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field is set on every call, because a reused row still shows the values of the row
		// it held before.
		EvaluateInfo info = (EvaluateInfo) getItem(position);
		holder.phone.setText(info.getCustomerPhone());
		float star = 0;
		// A missing or unreadable star shows as no stars.
		if (!TextUtils.isEmpty(info.getStar())) {
			try {
				// For example, "4.5" gives 4.5 stars, while "abc" gives 0.
				star = Float.parseFloat(info.getStar());
			} catch (NumberFormatException e) {
				star = 0;
			}
		}
		Utils.setRating(holder.rating, star);
		holder.time.setText(info.getCommentTime());
		holder.content.setText(info.getContent());
		return convertView;
	}

	static class ViewHolder {
		private TextView phone;
		private RatingBar rating;
		private TextView time;
		private TextView content;
	}
}
