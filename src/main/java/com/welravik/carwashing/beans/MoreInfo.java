/*
 * Plain mutable holder for one list entry: an id, a display name, a drawable resource id, a uri
 * and a version string, each read and written through a getter and setter pair with no checks or
 * derived values.
 */
package com.welravik.carwashing.beans;

/**
 * One row of the More screen, built in code.
 */
public class MoreInfo {

	private String id;
	private String name;
	// drawable id
	private int imageId;
	private String uri;
	private String version;

	public MoreInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
