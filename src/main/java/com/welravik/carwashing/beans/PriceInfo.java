/*
 * Plain holder for one price-list row: a name, a description and a price already formatted as
 * display text, so nothing here computes or parses an amount.
 */
package com.welravik.carwashing.beans;

/**
 * One row of the price list.
 */
public class PriceInfo {

	private String name;
	private String description;
	// preformatted price text
	private String priceDesc;

	public PriceInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}
}
