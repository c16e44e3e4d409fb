/*
 * Holds one nearby washer: ids, name, avatar URL, star, state, distance text, order count,
 * position and job time. Apart from the order count every field is text, so the star and the
 * coordinates have to be parsed before use. The class is Serializable so a washer can be passed
 * between screens in an Intent or a Bundle.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

/**
 * A nearby washer as the map and the list show it.
 */
public class DriverInfo implements Serializable {

	/**
	 * A serialized stream written with a different value fails to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 282771888853371245L;

	private String workerId;
	private String realName;
	private String employeeNo;
	// image URL
	private String headIcon;
	// rating such as "4.5"
	private String star;
	// ONLINE, WORKING or OFFLINE
	private String state;
	private String stateDesc;
	// distance text such as "1.2公里"
	private String distantDes;
	/**
	 * A boxed Integer can be null; unboxing it to an int then throws a NullPointerException.
	 */
	private Integer orderCounter;
	/**
	 * The coordinates are text; Double.parseDouble turns them into numbers and throws on a null or
	 * malformed value.
	 */
	private String lat;
	private String lng;
	private String jobTime;

	/**
	 * Every field starts null until a setter fills it.
	 */
	public DriverInfo() {
	}

	public String getWorkerId() {
		return workerId;
	}

	public void setWorkerId(String workerId) {
		this.workerId = workerId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmployeeNo() {
		return employeeNo;
	}

	public void setEmployeeNo(String employeeNo) {
		this.employeeNo = employeeNo;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStateDesc() {
		return stateDesc;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

	public String getDistantDes() {
		return distantDes;
	}

	public void setDistantDes(String distantDes) {
		this.distantDes = distantDes;
	}

	public Integer getOrderCounter() {
		return orderCounter;
	}

	public void setOrderCounter(Integer orderCounter) {
		this.orderCounter = orderCounter;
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

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}
}
