/*
 * Mutable bean for an available update. UpdateAlertObserver puts the version in the dialog title
 * and the description in the message, and opens the address when the user accepts.
 */
package com.g6677.spread.data;

public class UpdateDO {
	private String updateAddress;
	private String updateDesc;
	private String updateVersion;
	
	public String getUpdateAddress() {
		return updateAddress;
	}
	public String getUpdateDesc() {
		return updateDesc;
	}
	public String getUpdateVersion() {
		return updateVersion;
	}
	public void setUpdateAddress(String updateAddress) {
		this.updateAddress = updateAddress;
	}
	
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}
}
