/*
 * Holds the donation impact figures read from a JSON response. Each setter is bound by
 * @JsonProperty to a snake_case key, and any key that is absent leaves its field at 0. The type is
 * Serializable, and GcdImpactApiListener hands it to SaveToCacheTask.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GcdImpactResponse extends BaseZumbaApiResponse implements Serializable {

	/**
	 * Fixes the serialized form's version. Changing it makes copies written earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3675755650998730623L;

	/**
	 * Calorie totals are kept as long, while the two friend counts further down are int.
	 */
	private long totalCaloriesDonated;
	private long yourCaloriesDonated;
	private long yourPotentialCaloriesDonated;
	private int facebookFriendsNumber;
	private int donatedFacebookFriendsNumber;

	public long getTotalCaloriesDonated() {
		return totalCaloriesDonated;
	}

	@JsonProperty("total_calories_donated")
	public void setTotalCaloriesDonated(long totalCaloriesDonated) {
		this.totalCaloriesDonated = totalCaloriesDonated;
	}

	public long getYourCaloriesDonated() {
		return yourCaloriesDonated;
	}

	@JsonProperty("your_calories_donated")
	public void setYourCaloriesDonated(long yourCaloriesDonated) {
		this.yourCaloriesDonated = yourCaloriesDonated;
	}

	public long getYourPotentialCaloriesDonated() {
		return yourPotentialCaloriesDonated;
	}

	@JsonProperty("your_potential_calories_donated")
	public void setYourPotentialCaloriesDonated(long yourPotentialCaloriesDonated) {
		this.yourPotentialCaloriesDonated = yourPotentialCaloriesDonated;
	}

	public int getFacebookFriendsNumber() {
		return facebookFriendsNumber;
	}

	@JsonProperty("facebook_friends_number")
	public void setFacebookFriendsNumber(int facebookFriendsNumber) {
		this.facebookFriendsNumber = facebookFriendsNumber;
	}

	public int getDonatedFacebookFriendsNumber() {
		return donatedFacebookFriendsNumber;
	}

	@JsonProperty("donated_facebook_friends_number")
	public void setDonatedFacebookFriendsNumber(int donatedFacebookFriendsNumber) {
		this.donatedFacebookFriendsNumber = donatedFacebookFriendsNumber;
	}
}
