package com.meldetor.commerce.android.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Custom {@link HashMap} of {@link String},{@link String} that can be converted into
 * {@link BasicNameValuePair} objects.
 * 
 */
public class BasicNameValuePairHashMap extends HashMap<String, String> {

	/**
	 * Needed because HashMap is Serializable.
	 */
	private static final long serialVersionUID = 7696379173508667116L;

	public BasicNameValuePairHashMap() {
		super();

	}

	public BasicNameValuePairHashMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public BasicNameValuePairHashMap(int capacity) {
		super(capacity);
	}

	public BasicNameValuePairHashMap(Map<? extends String, ? extends String> copyMe) {
		super(copyMe);
	}

	/**
	 * Returns the entry for the given key as a {@link BasicNameValuePair}, or null if the key is absent.
	 */
	public BasicNameValuePair getAsBasicNameValuePair(String key) {
		BasicNameValuePair basicNameValuePair = null;
		// This uses containsKey rather than a null check on get, so a key mapped to null still
		// yields a pair with a null value.
		if (this.containsKey(key)) {
			basicNameValuePair = new BasicNameValuePair(key, this.get(key));
		}
		return basicNameValuePair;
	}

	/**
	 * This converts the current {@link BasicNameValuePairHashMap} into a List of {@link BasicNameValuePair}
	 * objects.
	 */
	public List<BasicNameValuePair> toListOfBasicNameValuePairs() {
		// Pair order follows HashMap iteration order, which is unspecified. An empty map gives an
		// empty list.
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();

		Set<String> keys = this.keySet();
		Iterator<String> iterator = keys.iterator();

		while (iterator.hasNext()) {
			String currentKey = iterator.next();
			BasicNameValuePair basicNameValuePair = new BasicNameValuePair(currentKey, this.get(currentKey));
			basicNameValuePairs.add(basicNameValuePair);
		}

		return basicNameValuePairs;
	}

}
