/*
 * Carries the values for an account change: the auth token, the current password, and the new
 * e-mail address and password. It has no Jackson annotations and is not Serializable.
 */
package com.meldetor.commerce.android.api;

public class ChangeAccountInfoInput {

	private String authToken;
	private String currentPassword;
	private String newEmailAddress;
	private String newPassword;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public String getNewEmailAddress() {
		return newEmailAddress;
	}

	public void setNewEmailAddress(String newEmailAddress) {
		this.newEmailAddress = newEmailAddress;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
