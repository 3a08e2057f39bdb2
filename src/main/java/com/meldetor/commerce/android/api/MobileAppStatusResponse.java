/*
 * Models the app status response, with a Config and a Version nested object that Jackson fills
 * through @JsonProperty setters. MobileAppStatusApiListener reads the config to store check-in
 * settings and the gcd state, and passes the version to the update dialog.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MobileAppStatusResponse extends BaseZumbaApiResponse implements Serializable {

	private static final long serialVersionUID = -2257504215639697651L;

	private Config config;
	private Version version;
	private long lastCheckinTime;

	public Config getConfig() {
		return config;
	}

	@JsonProperty("config")
	public void setConfig(Config config) {
		this.config = config;
	}

	public Version getVersion() {
		return version;
	}

	@JsonProperty("version")
	public void setVersion(Version version) {
		this.version = version;
	}

	public long getLastCheckinTime() {
		return lastCheckinTime;
	}

	public void setLastCheckinTime(long lastCheckinTime) {
		this.lastCheckinTime = lastCheckinTime;
	}

	/**
	 * Must be Serializable itself, because it is a field of a Serializable object; a
	 * non-serializable field would make writing the outer object fail with
	 * NotSerializableException.
	 */
	public static class Config implements Serializable {

		private static final long serialVersionUID = -8998220000150787191L;

		/**
		 * The gcd state decides, through GcdState.isGcdVisible, whether the listener fetches
		 * impact data.
		 */
		private int gcdState;
		private int checkInTime;
		private int checkInMaximum;
		private int checkInRange;
		private String[] facebookPermissions;

		public int getGcdState() {
			return gcdState;
		}

		@JsonProperty("gcd_state")
		public void setGcdState(int gcdState) {
			this.gcdState = gcdState;
		}

		public int getCheckInTime() {
			return checkInTime;
		}

		@JsonProperty("check_in_time")
		public void setCheckInTime(int checkInTime) {
			this.checkInTime = checkInTime;
		}

		public int getCheckInMaximum() {
			return checkInMaximum;
		}

		/**
		 * The parameter name differs from the field, but the annotation alone fixes the JSON key.
		 */
		@JsonProperty("check_in_maximum")
		public void setCheckInMaximum(int checkInMax) {
			this.checkInMaximum = checkInMax;
		}

		public int getCheckInRange() {
			return checkInRange;
		}

		@JsonProperty("check_in_range")
		public void setCheckInRange(int checkInRange) {
			this.checkInRange = checkInRange;
		}

		public String[] getFacebookPermissions() {
			return facebookPermissions;
		}

		@JsonProperty("facebook_permissions")
		public void setFacebookPermissions(String[] permissions) {
			this.facebookPermissions = permissions;
		}
	}

	/**
	 * Text and link for the update dialog. Any field may be null when its key is missing, so the
	 * dialog code has to tolerate that.
	 */
	public static class Version implements Serializable {

		private static final long serialVersionUID = 5652956487029309849L;

		private String message;
		private String affirmativeButtonTitle;
		private String negativeButtonTitle;
		private String url;

		public String getMessage() {
			return message;
		}

		@JsonProperty("message")
		public void setMessage(String message) {
			this.message = message;
		}

		public String getAffirmativeButtonTitle() {
			return affirmativeButtonTitle;
		}

		@JsonProperty("affirmative_button_title")
		public void setAffirmativeButtonTitle(String affirmativeButtonTitle) {
			this.affirmativeButtonTitle = affirmativeButtonTitle;
		}

		public String getNegativeButtonTitle() {
			return negativeButtonTitle;
		}

		@JsonProperty("negative_button_title")
		public void setNegativeButtonTitle(String negativeButtonTitle) {
			this.negativeButtonTitle = negativeButtonTitle;
		}

		public String getUrl() {
			return url;
		}

		@JsonProperty("url")
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
