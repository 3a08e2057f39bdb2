/*
 * Sign-up result with the new account's id and auth token, alongside the inherited error and
 * validation fields.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SignUpResponse extends BaseZumbaApiResponse {

	private String id;
	private String authToken;

	public String getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	public String getAuthToken() {
		return authToken;
	}

	@JsonProperty("auth_token")
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	/**
	 * True when the server rejected the e-mail address (e.g. already in use).
	 */
	public boolean hasInvalidEmail() {
		// hasValidationErrors runs first, so a null map never reaches containsKey.
		return hasValidationErrors() && getValidation().containsKey("email_address");
	}
}
