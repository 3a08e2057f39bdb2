/*
 * Wraps an array of party types, each a slug and a display name read from JSON. The array
 * reference is set only by the constructor and is final.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The class types offered, as answered by party/type.
 */
public class PartyTypeResponse implements Serializable {

	private static final long serialVersionUID = 8215305186426413734L;
	private final PartyType[] partyTypes;

	public PartyTypeResponse(PartyType[] partyTypes) {
		this.partyTypes = partyTypes;
	}

	public PartyType[] getPartyTypes() {
		return partyTypes;
	}

	/**
	 * A null array and a zero-length array both count as having no types.
	 */
	public boolean hasPartyTypes() {
		return partyTypes != null && partyTypes.length > 0;
	}

	/**
	 * Serializable, so it can be serialized along with the enclosing response.
	 */
	public static class PartyType implements Serializable {

		private static final long serialVersionUID = -6482201093735640129L;
		private String slug;
		private String name;

		public String getSlug() {
			return slug;
		}

		@JsonProperty("slug")
		public void setSlug(String slug) {
			this.slug = slug;
		}

		public String getName() {
			return name;
		}

		@JsonProperty("name")
		public void setName(String name) {
			this.name = name;
		}
	}
}
