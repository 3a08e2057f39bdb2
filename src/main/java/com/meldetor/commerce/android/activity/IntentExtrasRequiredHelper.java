/*
 * Returns true only when the intent has every listed extra key, stopping at the first missing one;
 * an empty list gives true.
 */
package com.meldetor.commerce.android.activity;

import android.content.Intent;

import java.util.List;

public class IntentExtrasRequiredHelper {
	public static boolean hasIntentExtrasRequired(List<String> intentExtrasRequired, Intent intent) {
		boolean result = true;
		for (String intentExtra : intentExtrasRequired) {
			if (!intent.hasExtra(intentExtra)) {
				result = false;
				break;
			}
		}
		return result;
	}
}
