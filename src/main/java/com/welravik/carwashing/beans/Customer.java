package com.welravik.carwashing.beans;

/**
 * The user's home info: balance total and present in fen, number of coupons.
 */
public class Customer {

	// balance in fen
	private long total;
	private int couponNum;
	// present in fen
	private long present;

	public Customer() {
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}

	public long getPresent() {
		return present;
	}

	public void setPresent(long present) {
		this.present = present;
	}
}
