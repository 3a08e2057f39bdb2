/*
 * Error fields shared by API responses and set from JSON by Jackson. Subclasses add their own
 * payload, and callers check the has-methods before reading the details.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.Map;

/**
 * Base of the API responses that may carry an error: a title, a message and per-field validation
 * messages.
 */
public class BaseZumbaApiResponse {

	private String title;
	private String message;
	private Map<String, String> validation;

	/**
	 * An empty message counts as no error, even when a title is present.
	 */
	public boolean hasErrorMessage() {
		return !StringHelper.isNullOrEmpty(getMessage());
	}

	public String getTitle() {
		return title;
	}

	@JsonProperty("title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	@JsonProperty("message")
	public void setMessage(String message) {
		this.message = message;
	}

	public boolean hasValidationErrors() {
		// A null map and an empty map both mean no errors, so getValidation may return null when
		// this is false.
		return validation != null && !validation.isEmpty();
	}

	public Map<String, String> getValidation() {
		return validation;
	}

	@JsonProperty("validation")
	public void setValidation(Map<String, String> validation) {
		this.validation = validation;
	}
}
