/*
 * Serializable description of an app release: id, latest Android version, download URL, platform
 * type, user type and creation time, all held as strings.
 */
package com.welravik.carwashing.beans;

import java.io.Serializable;

public class NewAppInfo  implements Serializable {

	private static final long serialVersionUID = 4600038699796928015L;

	private String id;
	
	// 目前最新版本
	private String androidVersion;
	
	// 下载地址
	private String downloadUrl;
	
	private String appPlatformType;
	
	private String appUserType;
	
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAppPlatformType() {
		return appPlatformType;
	}

	public void setAppPlatformType(String appPlatformType) {
		this.appPlatformType = appPlatformType;
	}

	public String getAppUserType() {
		return appUserType;
	}

	public void setAppUserType(String appUserType) {
		this.appUserType = appUserType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}
