/*
 * Lets an activity list the intent extra keys it needs and report whether they are present.
 */
package com.meldetor.commerce.android.activity;

import java.util.List;

public interface IntentExtrasRequired {
	public List<String> getIntentExtrasRequired();
	
	public boolean hasIntentExtrasRequired();
}
