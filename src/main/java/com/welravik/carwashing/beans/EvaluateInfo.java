/*
 * Holds one customer comment on a washer: the order, the masked phone, the star as text, the
 * content and the time. ReviewAdapter parses the star into a float and shows 0 when it is missing
 * or unreadable.
 */
package com.welravik.carwashing.beans;

/**
 * A customer's comment on a washer.
 */
public class EvaluateInfo {

	private String id;
	private String orderId;
	// masked phone
	private String customerPhone;
	/**
	 * Star as text, such as "4.5".
	 */
	private String star;
	private String content;
	// yyyy-MM-dd HH:mm:ss
	private String commentTime;

	public EvaluateInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
