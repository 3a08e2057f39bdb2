/*
 * Holds the auth token of the user together with a Facebook id and access token. Unlike the
 * responses, it has no Jackson annotations and is not Serializable.
 */
package com.meldetor.commerce.android.api;

public class UpdateUserFacebookInfoInput {

	private String authToken;
	private String facebookAccessToken;
	private String facebookId;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
}
