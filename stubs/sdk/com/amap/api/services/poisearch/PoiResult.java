/*
 * Stand-in for the AMap search SDK's PoiResult: one page of a stand-in PoiSearch answer, with the
 * query it answers and the number of pages.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

	private final PoiSearch.Query query;
	private final List<PoiItem> pois;
	private final int pageCount;

	PoiResult(PoiSearch.Query query, List<PoiItem> pois, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public List<PoiItem> getPois() {
		return pois;
	}

	/**
	 * Cities to try instead when the keyword has no match in the query's city. The place data
	 * suggests none.
	 */
	public List<String> getSearchSuggestionCitys() {
		return new ArrayList<String>();
	}

	public int getPageCount() {
		return pageCount;
	}
}
