package com.welravik.carwashing.beans;

import java.io.Serializable;

/**
 * One part of an order's payment (amount in fen).
 */
public class OrderPay implements Serializable {

	private static final long serialVersionUID = -673924798794528115L;

	// BALANCE, COUPON, ALIPAY or WXPAY
	private String payType;
	// amount in fen
	private long payAmount;
	// set for COUPON only
	private Long couponId;

	public OrderPay() {
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public long getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(long payAmount) {
		this.payAmount = payAmount;
	}

	public Long getCouponId() {
		return couponId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}
}
