package com.welravik.carwashing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.CarInfo;

import java.util.List;

/**
 * Plate rows for SwipeListView: the plate on a left part as wide as the list, and a delete button
 * of width rightViewWidth just past the right edge, shown when the row is swiped left. The list is
 * kept by reference, so caller changes need notifyDataSetChanged.
 */
public class SwipeAdapter extends BaseAdapter {

	/**
	 * Told when the right view (delete button) of a row is tapped.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private final LayoutInflater mInflater;
	private final int mRightWidth;
	private List<CarInfo> carInfoes;
	private onRightItemClickListener mListener;

	public SwipeAdapter(Context context, List<CarInfo> list, int rightViewWidth) {
		mInflater = LayoutInflater.from(context);
		carInfoes = list;
		mRightWidth = rightViewWidth;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public void setData(List<CarInfo> list) {
		carInfoes = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place (the caller's list is the same object).
	 */
	public void removeAll() {
		if (carInfoes != null) {
			carInfoes.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return carInfoes == null ? 0 : carInfoes.size();
	}

	@Override
	public Object getItem(int position) {
		return carInfoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_swipe_car, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.car_infor_name);
			holder.right = (Button) convertView.findViewById(R.id.item_right);
			// The left part (item_left) is as wide as the row; the right view lies past it.
			holder.right.getLayoutParams().width = mRightWidth;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A reused row may still be swiped open.
		convertView.scrollTo(0, 0);
		CarInfo carInfo = (CarInfo) getItem(position);
		holder.name.setText(carInfo.getName());
		holder.right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView name;
		private Button right;
	}
}
