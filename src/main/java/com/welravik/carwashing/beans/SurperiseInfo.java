/*
 * Plain holder for one promotion: id, name, content, period, image URL, link and a comma-separated
 * label string, each kept as received text behind getter and setter pairs with no parsing.
 */
package com.welravik.carwashing.beans;

/**
 * A promotion.
 */
public class SurperiseInfo {

	private String id;
	private String name;
	private String content;
	private String period;
	private String imgUrl;
	private String link;
	// comma-separated labels
	private String activityType;

	public SurperiseInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Returns the labels as one stored string; no splitting happens here, and the value is null
	 * until set.
	 */
	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
}
