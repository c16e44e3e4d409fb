/*
 * Serializable data holder for a worker record: every field has a plain getter and setter that
 * store and return the value unchanged, with no checks, defaults or derived values. A
 * WorkerProperty can be attached through workerProperty and is serialized along with the Worker,
 * since both classes implement Serializable. Nothing here keeps the two orderCounter fields in
 * step, so callers decide which one they read.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;
import java.util.Date;

public class Worker implements Serializable {
	/**
	 * Fixed so that Worker objects serialized earlier still deserialize; changing it makes those
	 * stored forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7504397600786671808L;

	/**
	 * Boxed Long, so getId() returns null until an id has been set.
	 */
	private Long id;
	private String mobile;
	private Long accountId;
	private String realName;
	private String introducer;
	/**
	 * joinDate and jobTime are kept as Strings, unlike createTime which is a Date, so their format
	 * is whatever the caller stores; nothing here parses them.
	 */
	private String joinDate;
	private String idCardNo;
	private String idCardCopy;
	private String weixin;
	private String qq;
	private String addr;
	private String emergencyContact;
	private String emergencyAddr;
	private String emergencyPhone;
	private String employeeNo;
	private String star;
	private String headIcon;
	private String state;
	private String jobTime;
	private String zone;
	private String openBankId;
	private String bankCardNo;
	/**
	 * Boxed Long with no default, unlike WorkerProperty.income which starts at 0L, so this can be
	 * null when never set.
	 */
	private Long orderIncome;
	/**
	 * java.util.Date is mutable and the getter and setter pass the same object through, so
	 * changing a returned Date changes this worker's value.
	 */
	private Date createTime;
	private String clientId;
	/**
	 * Separate from WorkerProperty.orderCounter; setting one leaves the other as it was.
	 */
	private Integer orderCounter;

	/**
	 * The setter stores the reference it is given, so later changes to that object show through
	 * getWorkerProperty().
	 */
	private WorkerProperty workerProperty;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIntroducer() {
		return introducer;
	}

	public void setIntroducer(String introducer) {
		this.introducer = introducer;
	}

	public String getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(String joinDate) {
		this.joinDate = joinDate;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getIdCardCopy() {
		return idCardCopy;
	}

	public void setIdCardCopy(String idCardCopy) {
		this.idCardCopy = idCardCopy;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getEmergencyContact() {
		return emergencyContact;
	}

	public void setEmergencyContact(String emergencyContact) {
		this.emergencyContact = emergencyContact;
	}

	public String getEmergencyAddr() {
		return emergencyAddr;
	}

	public void setEmergencyAddr(String emergencyAddr) {
		this.emergencyAddr = emergencyAddr;
	}

	public String getEmergencyPhone() {
		return emergencyPhone;
	}

	public void setEmergencyPhone(String emergencyPhone) {
		this.emergencyPhone = emergencyPhone;
	}

	public String getEmployeeNo() {
		return employeeNo;
	}

	public void setEmployeeNo(String employeeNo) {
		this.employeeNo = employeeNo;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getOpenBankId() {
		return openBankId;
	}

	public void setOpenBankId(String openBankId) {
		this.openBankId = openBankId;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public Long getOrderIncome() {
		return orderIncome;
	}

	public void setOrderIncome(Long orderIncome) {
		this.orderIncome = orderIncome;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Integer getOrderCounter() {
		return orderCounter;
	}

	public void setOrderCounter(Integer orderCounter) {
		this.orderCounter = orderCounter;
	}

	public WorkerProperty getWorkerProperty() {
		return workerProperty;
	}

	public void setWorkerProperty(WorkerProperty workerProperty) {
		this.workerProperty = workerProperty;
	}

}
