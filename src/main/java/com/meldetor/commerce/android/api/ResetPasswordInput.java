/*
 * Holds the username for a password reset; it is Serializable, so it can be passed in a Bundle or
 * an Intent.
 */
package com.meldetor.commerce.android.api;

import java.io.Serializable;

public class ResetPasswordInput implements Serializable {

	private static final long serialVersionUID = 7305583466196071524L;
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
