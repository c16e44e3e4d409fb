package com.welravik.carwashing.beans;

/**
 * One entry of the balance flow (amounts in fen).
 */
public class Balance {

	private String id;
	// DEPOSIT, CONSUME or WITHDRAW
	private String flowType;
	private String createTime;
	// amount in fen
	private String flowAmount;

	public Balance() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlowType() {
		return flowType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFlowAmount() {
		return flowAmount;
	}

	public void setFlowAmount(String flowAmount) {
		this.flowAmount = flowAmount;
	}
}
