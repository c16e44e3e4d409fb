/*
 * Serializable holder for one order as the server reports it, filled by fastjson from SHService
 * replies and by PushReceiver from push messages, then passed on as an Intent extra. Plain getters
 * and setters with no validation; strings such as state and the coordinates stay as received text.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;
import java.util.List;

/**
 * An order with its states, payments, photos and washer (amount in fen).
 */
public class OrderDetailInfo implements Serializable {

	/**
	 * Keep this number fixed while the fields stay compatible, because a serialized copy carried
	 * in an Intent extra is read back against it.
	 */
	private static final long serialVersionUID = 451089395206748271L;

	private String id;
	private String orderNo;
	private String state;
	// NOT_PAID, PAID or PAYING
	private String payState;
	private String createTime;
	// amount in fen
	private long amount;
	private String addr;
	private String carLicenseNo;
	// "0" not commented, "1" commented
	private String commentState;
	/**
	 * Coordinates are kept as text here, while SHService.submitOrder sends them from doubles.
	 */
	private String lat;
	private String lng;
	/**
	 * Each OrderPay is one part of the payment; SHService.orderPay sends a list of this type as
	 * JSON text.
	 */
	private List<OrderPay> pays;
	// photo URLs
	private List<String> beforeImgs;
	// photo URLs
	private List<String> afterImgs;
	private Worker worker;

	/**
	 * Every list and object field starts null, so readers must cope with missing pays, photos or
	 * worker.
	 */
	public OrderDetailInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getCarLicenseNo() {
		return carLicenseNo;
	}

	public void setCarLicenseNo(String carLicenseNo) {
		this.carLicenseNo = carLicenseNo;
	}

	public String getCommentState() {
		return commentState;
	}

	public void setCommentState(String commentState) {
		this.commentState = commentState;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller alter this order.
	 */
	public List<OrderPay> getPays() {
		return pays;
	}

	public void setPays(List<OrderPay> pays) {
		this.pays = pays;
	}

	public List<String> getBeforeImgs() {
		return beforeImgs;
	}

	public void setBeforeImgs(List<String> beforeImgs) {
		this.beforeImgs = beforeImgs;
	}

	public List<String> getAfterImgs() {
		return afterImgs;
	}

	public void setAfterImgs(List<String> afterImgs) {
		this.afterImgs = afterImgs;
	}

	public Worker getWorker() {
		return worker;
	}

	public void setWorker(Worker worker) {
		this.worker = worker;
	}
}
