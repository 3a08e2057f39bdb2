/*
 * A user's profile read from JSON: username, e-mail address, first and last name, gender, and
 * Facebook id and token. Each field is mapped from its snake_case key, and the class adds these to
 * the inherited error fields. A field stays null when its key is missing, because Jackson calls
 * only the setters of keys that are present. User has setters that can take the username, e-mail,
 * names, gender and Facebook values one by one.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInfoResponse extends BaseZumbaApiResponse {

	private String username;
	private String emailAddress;
	private String firstName;
	private String lastName;
	private String gender;
	private String facebookId;
	private String facebookAccessToken;

	public String getUsername() {
		return username;
	}

	@JsonProperty("username")
	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@JsonProperty("email_address")
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	@JsonProperty("first_name")
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	@JsonProperty("last_name")
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return gender;
	}

	@JsonProperty("gender")
	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFacebookId() {
		return facebookId;
	}

	@JsonProperty("facebook_id")
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	@JsonProperty("facebook_access_token")
	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}
}
