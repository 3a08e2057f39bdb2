/*
 * Keeps the user's account, Facebook and Twitter data as one instance shared by the whole process,
 * backed by a private SharedPreferences file. getInstance loads the stored values once and caches
 * them. getNewInstance puts a blank user in place without touching storage, so calling save after
 * it wipes the stored data, because save clears the file first. The static accessors synchronize
 * on the class and save locks the instance, while the setters are not synchronized.
 */
package com.meldetor.commerce.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.utility.StringHelper;

/**
 * The current user, kept in its own preferences file so it survives a restart. Changes are kept
 * only after {@link #save()}.
 */
public class User {

	/**
	 * Name of the preferences file; renaming it or any key below leaves old data unread, and load
	 * then falls back to the defaults.
	 */
	private static final String PREFS_NAME = "com.meldetor.commerce.android.user";
	private static final String KEY_LOGGED_IN = "logged_in";
	private static final String KEY_AUTH_TOKEN = "auth_token";
	private static final String KEY_ID = "id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_EMAIL_ADDRESS = "email_address";
	private static final String KEY_FIRST_NAME = "first_name";
	private static final String KEY_LAST_NAME = "last_name";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_FACEBOOK_ID = "facebook_id";
	private static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private static final String KEY_TWITTER_TOKEN = "twitter_token";
	private static final String KEY_TWITTER_TOKEN_SECRET = "twitter_token_secret";

	/**
	 * The cached user; getNewInstance replaces it, and nothing sets it back to null.
	 */
	private static User _instance;

	private boolean loggedIn;
	private String authToken;
	private String id;
	private String username;
	private String emailAddress;
	private String firstName;
	private String lastName;
	private String gender;
	private String facebookId;
	private String facebookAccessToken;
	private String twitterToken;
	private String twitterTokenSecret;

	/**
	 * The current user, read from the preferences on first use.
	 */
	public static synchronized User getInstance() {
		if (_instance == null) {
			// Missing keys load as false or null, so with nothing stored the user is logged out
			// and every field is empty.
			_instance = load(getPreferences());
		}
		return _instance;
	}

	/**
	 * Replaces the current user by an empty one (not logged in). Nothing is stored until save().
	 */
	public static synchronized User getNewInstance() {
		// Code that still holds the old instance keeps an object that is no longer current; later
		// getInstance calls return this one.
		_instance = new User();
		return _instance;
	}

	private static SharedPreferences getPreferences() {
		// Relies on the application instance being available; MODE_PRIVATE limits the file to this
		// app.
		return ZumbaCommerceApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static User load(SharedPreferences prefs) {
		User user = new User();
		user.loggedIn = prefs.getBoolean(KEY_LOGGED_IN, false);
		user.authToken = prefs.getString(KEY_AUTH_TOKEN, null);
		user.id = prefs.getString(KEY_ID, null);
		user.username = prefs.getString(KEY_USERNAME, null);
		user.emailAddress = prefs.getString(KEY_EMAIL_ADDRESS, null);
		user.firstName = prefs.getString(KEY_FIRST_NAME, null);
		user.lastName = prefs.getString(KEY_LAST_NAME, null);
		user.gender = prefs.getString(KEY_GENDER, null);
		user.facebookId = prefs.getString(KEY_FACEBOOK_ID, null);
		user.facebookAccessToken = prefs.getString(KEY_FACEBOOK_ACCESS_TOKEN, null);
		user.twitterToken = prefs.getString(KEY_TWITTER_TOKEN, null);
		user.twitterTokenSecret = prefs.getString(KEY_TWITTER_TOKEN_SECRET, null);
		return user;
	}

	/**
	 * Stores every field, replacing what was stored before.
	 */
	public synchronized void save() {
		// clear() comes first so keys not written below are removed. putString with null removes
		// that key, so a null field reads back as null. commit writes synchronously and blocks the
		// caller until the write finishes.
		getPreferences().edit()
				.clear()
				.putBoolean(KEY_LOGGED_IN, loggedIn)
				.putString(KEY_AUTH_TOKEN, authToken)
				.putString(KEY_ID, id)
				.putString(KEY_USERNAME, username)
				.putString(KEY_EMAIL_ADDRESS, emailAddress)
				.putString(KEY_FIRST_NAME, firstName)
				.putString(KEY_LAST_NAME, lastName)
				.putString(KEY_GENDER, gender)
				.putString(KEY_FACEBOOK_ID, facebookId)
				.putString(KEY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken)
				.putString(KEY_TWITTER_TOKEN, twitterToken)
				.putString(KEY_TWITTER_TOKEN_SECRET, twitterTokenSecret)
				.commit();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getTwitterToken() {
		return twitterToken;
	}

	public void setTwitterToken(String twitterToken) {
		this.twitterToken = twitterToken;
	}

	public String getTwitterTokenSecret() {
		return twitterTokenSecret;
	}

	public void setTwitterTokenSecret(String twitterTokenSecret) {
		this.twitterTokenSecret = twitterTokenSecret;
	}

	/**
	 * Only the id is checked; a stored access token without an id does not count.
	 */
	public boolean hasFacebookAccount() {
		return !StringHelper.isNullOrEmpty(facebookId);
	}

	public boolean hasTwitterAccount() {
		// Both the token and the secret must be non-empty.
		return !StringHelper.isNullOrEmpty(twitterToken) && !StringHelper.isNullOrEmpty(twitterTokenSecret);
	}

	/**
	 * Signed in with an account name of its own (not only through Facebook).
	 */
	public boolean hasZumbaAccount() {
		// Also requires loggedIn, so a username still stored after setLoggedIn(false) does not
		// count.
		return loggedIn && !StringHelper.isNullOrEmpty(username);
	}
}
