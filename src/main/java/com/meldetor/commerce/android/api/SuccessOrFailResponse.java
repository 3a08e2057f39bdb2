/*
 * Adds a success flag read from "success"; it stays false when the JSON leaves the key out.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SuccessOrFailResponse extends BaseZumbaApiResponse {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	@JsonProperty("success")
	public void setSuccess(boolean success) {
		this.success = success;
	}
}
