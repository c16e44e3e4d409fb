/*
 * Serializable coupon record with id, name, money, description, serial number, effective time,
 * status and a selection flag. Identity equals and a constant hashCode make collections tell
 * instances apart only by reference.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class CashInfo  implements Serializable {

	private static final long serialVersionUID = -7278897517217457665L;
	/**
	 * The type codes are strings "1" to "4", so compare them with equals, not ==.
	 */
	public static final String TYPE_UNUSED="1";
	public static final String TYPE_USED="2";
	public static final String TYPE_OVERDUE="3";
	public static final String TYPE_ALL="4";

	private String id;

	private String name;

	private String money;

	private String disc;

	private String sn;

	private String effTime;
	
	/**
	 * A boxed flag starting at false; setIsSelected(null) makes getIsSelected return null, which
	 * throws NullPointerException if unboxed.
	 */
	private Boolean isSelected=false;
	
	private String status;

	
	// 任何两个实例都不视为相等
	@Override
	public boolean equals(Object o) {
		return o == this;
	}

	public String getDisc() {
		return disc;
	}

	public String getEffTime() {
		return effTime;
	}

	public String getId() {
		return id;
	}
	
	public Boolean getIsSelected() {
		return isSelected;
	}

	public String getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 31, which matches equals holding only for the very same
		// instance. Hash lookups succeed only for the very same reference.
		return 31;
	}

	public void setDisc(String disc) {
		this.disc = disc;
	}

	public void setEffTime(String effTime) {
		this.effTime = effTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
