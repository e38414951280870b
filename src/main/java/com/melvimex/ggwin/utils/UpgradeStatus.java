/*
 * Upgrade session states, each paired with the lowercase label written as the state field in
 * upgrade JSON.
 */
package com.melvimex.ggwin.utils;

public enum UpgradeStatus {
	NONE("none"),
	PENDING("pending"),
	CHECKING("checking"),
	AB_DOWNLOADING("ab_downloading"),
	AP_DOWNLOADING("ap_downloading"),
	INSTALLING("installing"),
	SYNCED("synced"),
	FAILED("failed"),
	EXPIRED("expired");
	private String label;

	UpgradeStatus(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
