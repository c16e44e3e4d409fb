/*
 * Holds one coupon as it arrives from the server, every field as text. The amount is in fen, so
 * 500 stands for 5 yuan, and status tells an UNUSED coupon from a USED one. The class is
 * Serializable so a whole coupon can be put into an Intent or a Bundle.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

/**
 * A coupon of the user (amount in fen).
 */
public class CouponInfo implements Serializable {

	/**
	 * A serialized stream written with a different value fails to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7031752891226886724L;

	private String id;
	private String no;
	private String title;
	private String createTime;
	// amount in fen
	private String amount;
	private String description;
	// image URL
	private String backgroundImg;
	// UNUSED or USED
	private String status;

	/**
	 * Every field starts null; a field the reply lacks stays null.
	 */
	public CouponInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBackgroundImg() {
		return backgroundImg;
	}

	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
