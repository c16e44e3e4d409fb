/*
 * Stand-in for the AMap search SDK's PoiSearch: keyword search over the place data file
 * (services/core/places.json). A place matches when its name or address contains the keyword (and
 * the category, if one is given) and its city starts with the query's city (an empty or null city
 * means every city). Name matches come before address-only matches. Pages are numbered from 0, as
 * the app asks for them. The answer is delivered on the main thread with code 0.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {

		private final String keyword;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		/**
		 * Same keyword, category and city; the page does not count.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return same(keyword, other.keyword) && same(category, other.category)
					&& same(city, other.city);
		}

		@Override
		public int hashCode() {
			int h = keyword == null ? 0 : keyword.hashCode();
			h = h * 31 + (category == null ? 0 : category.hashCode());
			h = h * 31 + (city == null ? 0 : city.hashCode());
			return h;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final PoiResult result = query == null ? null : search(query);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	private static PoiResult search(Query q) {
		String keyword = lower(q.keyword);
		String category = lower(q.category);
		String city = q.city == null ? "" : q.city.trim();
		List<Places.Place> byName = new ArrayList<Places.Place>();
		List<Places.Place> byAddress = new ArrayList<Places.Place>();
		if (keyword.length() > 0 || category.length() > 0) {
			for (Places.Place p : Places.all()) {
				if (city.length() > 0 && !p.city.startsWith(city)) {
					continue;
				}
				String name = p.name.toLowerCase();
				String address = p.address.toLowerCase();
				if (category.length() > 0 && !name.contains(category)
						&& !address.contains(category)) {
					continue;
				}
				if (name.contains(keyword)) {
					byName.add(p);
				} else if (address.contains(keyword)) {
					byAddress.add(p);
				}
			}
		}
		List<Places.Place> matches = new ArrayList<Places.Place>(byName);
		matches.addAll(byAddress);

		int pageSize = q.pageSize > 0 ? q.pageSize : 20;
		int pageCount = (matches.size() + pageSize - 1) / pageSize;
		List<PoiItem> page = new ArrayList<PoiItem>();
		int from = q.pageNum * pageSize;
		if (q.pageNum >= 0) {
			for (int i = from; i < matches.size() && i < from + pageSize; i++) {
				Places.Place p = matches.get(i);
				page.add(new PoiItem(p.name, p.city, p.address, new LatLonPoint(p.lat, p.lng)));
			}
		}
		return new PoiResult(q, page, pageCount);
	}

	private static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}
}
