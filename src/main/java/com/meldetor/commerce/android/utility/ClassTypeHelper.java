/*
 * Maps class-type slugs to drawable resource ids that are looked up by name at runtime. The
 * Checkin overload gathers each check-in's party and passes them to the Party overload. That
 * overload collects the distinct class types across every class before doing any lookups. Slugs
 * with no matching drawable, which resolve to id 0, are left out of every map.
 */
package com.meldetor.commerce.android.utility;

import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.api.Checkin;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.api.ZumbaClass;

import java.util.HashMap;
import java.util.HashSet;

public class ClassTypeHelper {

	public static HashMap<String, Integer> getMapOfClassTypeSlugsToIconResIds(PartyTypeResponse.PartyType[] partyTypes, String variant) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		for (PartyTypeResponse.PartyType partyType : partyTypes) {
			int resId = getClassTypeIconResId(partyType.getSlug(), variant);
			if (resId != 0) {
				map.put(partyType.getSlug(), resId);
			}
		}

		return map;
	}

	public static HashMap<String, Integer> getMapOfClassTypeSlugsToIconResIds(Party[] parties, String variant) {
		HashSet<String> uniqueClassTypes = new HashSet<String>();

		for (Party party : parties) {
			ZumbaClass[] zClassesArray = party.getZumbaClasses();
			for (ZumbaClass zClass : zClassesArray) {
				uniqueClassTypes.add(zClass.getClassType());
			}
		}

		// Each distinct slug is resolved once, even if many classes share it.
		HashMap<String, Integer> map = new HashMap<String, Integer>(uniqueClassTypes.size());
		for (String slug : uniqueClassTypes) {
			int resId = getClassTypeIconResId(slug, variant);
			if (resId != 0) {
				map.put(slug, resId);
			}
		}

		return map;
	}

	public static HashMap<String, Integer> getMapOfClassTypeSlugsToIconResIds(Checkin[] checkins, String variant) {
		Party[] parties = new Party[checkins.length];
		for (int i = 0; i < checkins.length; i++) {
			parties[i] = checkins[i].getParty();
		}

		return getMapOfClassTypeSlugsToIconResIds(parties, variant);
	}

	/**
	 * Hyphens become underscores because Android resource names cannot contain them, e.g.
	 * "zumba-toning" gives "zumba_toning"; a null slug returns null.
	 */
	private static String getResourceSlug(String slug) {
		String resourceSlug = null;
		if (slug != null) {
			resourceSlug = StringHelper.toLowerCaseSafe(slug);
			resourceSlug = resourceSlug.replace("-", "_");
		}
		return resourceSlug;
	}

	public static int getClassTypeIconResId(String slug, String variant) {
		String resourceSlug = getResourceSlug(slug);
		// The variant is a name prefix: "ic_" plus "zumba_toning" looks up drawable
		// "ic_zumba_toning"; getIdentifier returns 0 if it does not exist.
		return ZumbaCommerceApplication.getInstance().getResources()
				.getIdentifier("com.meldetor.commerce.android:drawable/" + variant + resourceSlug, null, null);
	}

}
