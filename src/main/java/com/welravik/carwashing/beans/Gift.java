/*
 * Serializable record of a gift from one customer to a receiver's mobile number: unit, quantity,
 * sender id and mobile, message, received marker and create and receive times. The numeric fields
 * are boxed, so any left unset read as null rather than 0.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;
import java.util.Date;

public class Gift implements  Serializable{

	private static final long serialVersionUID = 2512011552873528369L;

	private Long unit;
	
	private Integer qty;
	
	private Long sendCustomerId;

	private String receiverMobile;
	
	private String msg;
	
	/**
	 * Starts at 0 rather than null; the shown code gives no meaning to any other value.
	 */
	private Integer hasReceived = 0;
	
	private Date createTime;
	
	private Date receiveTime;

	private String sendMobile;
	
	public Long getUnit() {
		return unit;
	}

	public void setUnit(Long unit) {
		this.unit = unit;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public Long getSendCustomerId() {
		return sendCustomerId;
	}

	public void setSendCustomerId(Long sendCustomerId) {
		this.sendCustomerId = sendCustomerId;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Integer getHasReceived() {
		return hasReceived;
	}

	public void setHasReceived(Integer hasReceived) {
		this.hasReceived = hasReceived;
	}

	/**
	 * Returns the stored Date object itself, so changing it changes this gift's time as well.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * The same holds here: the getter and setter share one Date reference with the caller.
	 */
	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}
	

	public static void main(String[] args){
		Gift gift = new Gift();
		gift.setUnit(5L);
		gift.setQty(10);
		gift.setMsg("很方便，推荐给您~");
		gift.setReceiverMobile("13000000000");
		
		
	}

	public String getSendMobile() {
		return sendMobile;
	}

	public void setSendMobile(String sendMobile) {
		this.sendMobile = sendMobile;
	}
	
	
}
