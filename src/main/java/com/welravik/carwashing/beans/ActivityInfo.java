/*
 * Holds a title and a URL, set and read through getters and setters.
 */
package com.welravik.carwashing.beans;

public class ActivityInfo {

	String title;
	String url;
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
