/*
 * Update-check result: upgrade and forced flags, new version string and download URL.
 */
package com.welravik.carwashing.beans;

public class UpgradeInfo {

	public boolean upgrade;

	public boolean isForced;

	public String newVersion;

	public String downloadUrl;
}
