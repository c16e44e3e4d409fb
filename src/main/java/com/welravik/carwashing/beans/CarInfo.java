package com.welravik.carwashing.beans;

import java.io.Serializable;

/**
 * A plate number from the history, with the time it was last used.
 */
public class CarInfo implements Serializable {

	private static final long serialVersionUID = 401651823661478212L;

	// plate number
	private String name;
	// last use, System.currentTimeMillis()
	private long time;

	public CarInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
