/*
 * Carries a version string with a platform type that is fixed and has no setter.
 */
package com.meldetor.commerce.android.api;

public class MobileAppStatusInput {

	private String version;
	private String type = "android";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The platform code, "android".
	 */
	public String getType() {
		return type;
	}
}
