/*
 * Mutable bean describing one promoted app for the normal alert. The name and description fill the
 * dialog, and the app ID and local URL are used to find and open an installed copy. The address is
 * the store link that is opened otherwise.
 */
package com.g6677.spread.data;

public class NormalAlertDO {
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	String appAddress;
	String appDesc;
	String appID;
	String appLocalUrl;
	String appName;
	String appVersion;
	/**
	 * Kept as text, and nothing in this class converts it to a number.
	 */
	String appWeight;
	/**
	 * Both counts are primitive ints and are 0 until set.
	 */
	int maxNumber;
	int minNumber;
	
	public String getAppAddress() {
		return appAddress;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public String getAppID() {
		return appID;
	}
	public String getAppLocalUrl() {
		return appLocalUrl;
	}
	public String getAppName() {
		return appName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getAppWeight() {
		return appWeight;
	}
	public int getMaxNumber() {
		return maxNumber;
	}
	public int getMinNumber() {
		return minNumber;
	}
	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setAppLocalUrl(String appLocalUrl) {
		this.appLocalUrl = appLocalUrl;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setAppWeight(String appWeight) {
		this.appWeight = appWeight;
	}
	public void setMaxNumber(int maxNumber) {
		this.maxNumber = maxNumber;
	}
	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}

}
