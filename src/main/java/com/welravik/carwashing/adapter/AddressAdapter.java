/*
 * Shows a caller-supplied list of addresses, kept by reference rather than copied, so removeAll
 * also empties the caller's list. getView reuses rows through a Holder stored as the view tag. It
 * then picks one of three row styles: a current-location row, a detail-only row, or a
 * name-plus-detail row.
 */
package com.welravik.carwashing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravik.carwashing.R;
import com.welravik.carwashing.beans.Address;
import com.welravik.carwashing.data.ApplicationStatusManager;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	/**
	 * Shared with the caller; getCount tolerates null, but removeAll and getView dereference it
	 * directly.
	 */
	private final List<Address> data;

	public AddressAdapter(Context context, List<Address> list) {
		mInflater = LayoutInflater.from(context);
		data = list;

	}

	/**
	 * Caches a row's three child views so recycled rows skip findViewById.
	 */
	public static class Holder {
		TextView tvAddress;
		TextView tvName;
		View iconLocation;
	}

	public void removeAll() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_address, null);
			holder = new Holder();
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iconLocation = (View) convertView.findViewById(R.id.icon_background);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// When the first row is the current address, it is labelled as the current location with
		// the name below.
		if (position == 0 && data.get(0) == ApplicationStatusManager.getCurrentAddress()) {
			// Reached only when row 0 holds the very object getCurrentAddress returns; an equal
			// but separate Address falls through to the branches below.
			holder.tvName.setText("\ufffd\ufffd\u01f0\u03bb\ufffd\ufffd:");
			holder.tvName.setVisibility(View.VISIBLE);
			// In this style the address name, not its detail, fills the lower text view.
			holder.tvAddress.setText(data.get(position).getName());
			holder.tvAddress.setVisibility(View.VISIBLE);
			// Each branch sets text, visibility and icon itself, because a recycled row may still
			// carry whatever the last branch drew on it.
			holder.iconLocation.setBackgroundResource(R.drawable.icon_list_location2);
		} else if (TextUtils.isEmpty(data.get(position).getName())) {
			// An empty name hides the name view; the detail shows alone.
			holder.tvName.setVisibility(View.GONE);
			holder.tvAddress.setText(data.get(position).getAddressDetail());
			holder.tvAddress.setVisibility(View.VISIBLE);
			holder.iconLocation.setBackgroundResource(R.drawable.icon_list_location);
		} else {
			holder.tvAddress.setText(data.get(position).getAddressDetail());
			// Made visible first so a row recycled from a hidden-detail state shows again; an
			// empty detail then hides it.
			holder.tvAddress.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(data.get(position).getAddressDetail())) {
				holder.tvAddress.setVisibility(View.GONE);
			}
			holder.iconLocation.setBackgroundResource(R.drawable.icon_list_location);
			holder.tvName.setText(data.get(position).getName());
			holder.tvName.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
