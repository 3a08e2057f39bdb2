/*
 * Carries sign-in credentials. Nothing here checks which of the two forms is filled in, so the
 * caller must set a consistent set of fields. SignUpInput extends it with account fields.
 */
package com.meldetor.commerce.android.api;

import java.io.Serializable;

/**
 * Either username and password, or (password null) Facebook id and access token.
 */
public class SignInInput implements Serializable {

	/**
	 * Fixed value; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private String facebookId;
	private String facebookAccessToken;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}
}
