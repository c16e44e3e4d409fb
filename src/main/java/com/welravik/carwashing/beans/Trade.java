package com.welravik.carwashing.beans;

/**
 * A payment trade: tradeJson is the text for the pay plug-in (null when already paid).
 */
public class Trade {

	private String tradeJson;
	private String tradeNo;
	private boolean paid;

	public Trade() {
	}

	public String getTradeJson() {
		return tradeJson;
	}

	public void setTradeJson(String tradeJson) {
		this.tradeJson = tradeJson;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
