package com.welravik.carwashing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged answer: the rows and where the page stands.
 */
public class PageBody<T> {

	private List<T> pageData = new ArrayList<T>();
	private PageInfo pageInfo = new PageInfo();

	public PageBody() {
	}

	public List<T> getPageData() {
		return pageData;
	}

	public void setPageData(List<T> pageData) {
		this.pageData = pageData == null ? new ArrayList<T>() : pageData;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo == null ? new PageInfo() : pageInfo;
	}

	/**
	 * Page numbers start at 1; totalPageNum is 0 when there are no rows.
	 */
	public static class PageInfo {

		private int currentPageNum;
		private int totalPageNum;
		private int pageSize;
		private int totalCount;

		public PageInfo() {
		}

		public int getCurrentPageNum() {
			return currentPageNum;
		}

		public void setCurrentPageNum(int currentPageNum) {
			this.currentPageNum = currentPageNum;
		}

		public int getTotalPageNum() {
			return totalPageNum;
		}

		public void setTotalPageNum(int totalPageNum) {
			this.totalPageNum = totalPageNum;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}
	}
}
