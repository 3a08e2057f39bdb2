/*
 * Jackson-bound result of a class check-in holding the success, message and total_calories_donated
 * fields, with message overriding the base response's accessors. Fields missing from the JSON keep
 * Java defaults, so an absent success reads as false and the listener treats it as a failure.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CheckinClassResponse extends BaseZumbaApiResponse implements Serializable {

	private static final long serialVersionUID = -7143089596388528231L;
	private boolean success;
	private String message;
	private long totalCaloriesDonated;
	
	public boolean isSuccess() {
		return success;
	}
	
	@JsonProperty("success")
	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	@JsonProperty("message")
	public void setMessage(String message) {
		this.message = message;
	}
	
	public long getTotalCaloriesDonated() {
		return totalCaloriesDonated;
	}
	
	@JsonProperty("total_calories_donated")
	public void setTotalCaloriesDonated(long totalCaloriesDonated) {
		this.totalCaloriesDonated = totalCaloriesDonated;
	}
	
	
}
