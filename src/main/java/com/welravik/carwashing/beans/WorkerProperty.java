/*
 * Serializable counters tied to a worker through workerId, with plain getters and setters.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class WorkerProperty implements Serializable {
	private static final long serialVersionUID = -653728746247355678L;

	private Long workerId;// 关联工人ID
	/**
	 * The counters start at zero so a new instance reads 0 rather than null, though a setter can
	 * still store null.
	 */
	private Long income = 0L;// 收入
	private Integer orderCounter = 0;// 订单数
	private Long inpour = 0L;// 入账

	public Long getWorkerId() {
		return workerId;
	}

	public void setWorkerId(Long workerId) {
		this.workerId = workerId;
	}

	public Long getIncome() {
		return income;
	}

	public void setIncome(Long income) {
		this.income = income;
	}

	public Integer getOrderCounter() {
		return orderCounter;
	}

	public void setOrderCounter(Integer orderCounter) {
		this.orderCounter = orderCounter;
	}

	public Long getInpour() {
		return inpour;
	}

	public void setInpour(Long inpour) {
		this.inpour = inpour;
	}

}
