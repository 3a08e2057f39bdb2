/*
 * Sign-in result: the auth token from "auth_token", plus the inherited error fields.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignInResponse extends BaseZumbaApiResponse {

	private String authToken;

	public String getAuthToken() {
		return authToken;
	}

	@JsonProperty("auth_token")
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
