/*
 * Mutable bean holding five string fields about one app's display, keyed by app ID. Nothing here
 * parses or checks a value, so each field is returned exactly as set, and stays null until its
 * setter runs.
 */
package com.g6677.spread.data;

public class LocalDisplayAppDO {
	private String appID;
	private String appStartTimes;
	private String beginTime;
	private String showTimes;
	private String showType;
	
	public String getAppID() {
		return appID;
	}
	public String getAppStartTimes() {
		return appStartTimes;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getShowTimes() {
		return showTimes;
	}
	public String getShowType() {
		return showType;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setAppStartTimes(String appStartTimes) {
		this.appStartTimes = appStartTimes;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setShowTimes(String showTimes) {
		this.showTimes = showTimes;
	}
	public void setShowType(String showType) {
		this.showType = showType;
	}	
	
}
