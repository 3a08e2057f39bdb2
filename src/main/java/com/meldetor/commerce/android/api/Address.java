/*
 * Holds a postal address read from JSON through the annotated setters and turns it into multi-line
 * display text. toString builds the lines with join and appendLine. join drops a missing half, so
 * no stray separator is left. appendLine skips empty lines and puts newlines only between lines it
 * writes.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldetor.commerce.android.utility.StringHelper;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = 2950372873513207761L;
	private String firstName;
	private String lastName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String postalCode;
	private String country;

	@JsonProperty("first_name")
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@JsonProperty("last_name")
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonProperty("address1")
	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	@JsonProperty("address2")
	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	@JsonProperty("city")
	public void setCity(String city) {
		this.city = city;
	}

	@JsonProperty("state")
	public void setState(String state) {
		this.state = state;
	}

	@JsonProperty("postal_code")
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	@JsonProperty("country")
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Display form, one line each for name, street lines, "city, state postal code" and country;
	 * empty parts are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendLine(sb, join(" ", firstName, lastName));
		appendLine(sb, address1);
		appendLine(sb, address2);
		// Example: city "Miami", state "FL" and an empty postal code give "Miami, FL"; with no
		// city the line is just "FL".
		appendLine(sb, join(", ", city, join(" ", state, postalCode)));
		appendLine(sb, country);
		return sb.toString();
	}

	/**
	 * Returns second when first is null or empty, even if second is null too, so a result can be
	 * null, and appendLine then drops it.
	 */
	private static String join(String separator, String first, String second) {
		if (StringHelper.isNullOrEmpty(first)) {
			return second;
		}
		return StringHelper.isNullOrEmpty(second) ? first : first + separator + second;
	}

	private static void appendLine(StringBuilder sb, String line) {
		if (!StringHelper.isNullOrEmpty(line)) {
			// No newline goes before the first line, so the text never starts or ends with a
			// break.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
	}
}
