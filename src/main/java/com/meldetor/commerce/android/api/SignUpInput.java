package com.meldetor.commerce.android.api;

/**
 * Either the account fields with a password, or (password null) Facebook id and access token.
 */
public class SignUpInput extends SignInInput {

	private static final long serialVersionUID = -4791862530273715064L;
	private String firstName;
	private String lastName;
	private String emailAddress;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
