/*
 * Holds a class search result: metadata, a list of parties and the PartyLocateInput that produced
 * it. After deserialization, callers can sort parties by distance, cap them with trim, and group
 * them by exact coordinates for map markers. The summary text combines the metadata total with the
 * input's location and facility name. The grouped map is transient and exists only after
 * collatePartiesByLatLng has run in this process.
 */
package com.meldetor.commerce.android.api;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.data.CollatedParties;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.utility.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PartyLocateResponse implements Serializable {

	/**
	 * Caps the total number of classes across all parties, not the number of parties.
	 */
	private static final int TRIM_SIZE = 250;

	private static final long serialVersionUID = 2979833672430181227L;

	private SearchResultsMeta searchResultsMeta;
	private List<Party> parties;
	/**
	 * Not serialized, so it is null after deserialization until collatePartiesByLatLng runs again.
	 */
	private transient HashMap<LatLng, CollatedParties> collatedPartiesByLatLng;
	private PartyLocateInput partyLocateInput;

	public DataSourceType dataSourceType;
	/**
	 * Set only by sortParties and never cleared, including when setParties replaces the list.
	 */
	private boolean sorted = false;

	public SearchResultsMeta getSearchResultsMeta() {
		return searchResultsMeta;
	}

	@JsonProperty("search_results_meta")
	public void setSearchResultsMeta(SearchResultsMeta searchResultsMeta) {
		this.searchResultsMeta = searchResultsMeta;
	}

	public boolean hasSearchResultsMeta() {
		return searchResultsMeta != null;
	}

	public List<Party> getParties() {
		return parties;
	}

	public void setParties(List<Party> parties) {
		this.parties = parties;
	}

	@JsonProperty("locations")
	public void setParties(Party[] parties) {
		// Arrays.asList returns a fixed-size list backed by the array. Sorting works on it, but
		// adding or removing through getParties() throws UnsupportedOperationException until trim
		// replaces it with an ArrayList.
		setParties(Arrays.asList(parties));
	}

	public boolean hasParties() {
		return parties != null && parties.size() > 0;
	}

	public boolean hasCollatedPartiesAt(LatLng position) {
		return collatedPartiesByLatLng != null
			   ? collatedPartiesByLatLng.containsKey(position)
			   : false;
	}

	/**
	 * Throws NullPointerException if the map was never built, so check hasCollatedPartiesAt first.
	 */
	public CollatedParties getCollatedPartiesAt(LatLng position) {
		return collatedPartiesByLatLng.get(position);
	}

	/**
	 * Returns the map's live key view, or null before collation.
	 */
	public Set<LatLng> getUniqueLocations() {
		return collatedPartiesByLatLng != null ? collatedPartiesByLatLng.keySet() : null;
	}

	public boolean hasCollatedPartiesByLatLng() {
		return collatedPartiesByLatLng != null && collatedPartiesByLatLng.size() > 0;
	}

	/**
	 * Groups parties by exact LatLng equality, so only identical coordinates share an entry. For
	 * example, three parties where two share a position give two keys, one of them holding a list
	 * of two. When parties is null, any existing map is kept.
	 */
	public void collatePartiesByLatLng() {
		if (parties != null) {
			//get unique LatLng mapped to multiple parties
			final HashMap<LatLng, ArrayList<Party>> partiesByLatLng = new HashMap<>();
			for (Party party : parties) {
				final LatLng partyPosition = new LatLng(party.getLatitude(), party.getLongitude());

				final ArrayList<Party> partiesAtPosition;
				if (!partiesByLatLng.containsKey(partyPosition)) {
					partiesAtPosition = new ArrayList<Party>();
					partiesByLatLng.put(partyPosition, partiesAtPosition);
				} else {
					partiesAtPosition = partiesByLatLng.get(partyPosition);
				}
				partiesAtPosition.add(party);
			}

			// A capacity equal to the group count with load factor 1 lets every entry fit without
			// rehashing.
			final HashMap<LatLng, CollatedParties> collatedPartiesByLatLng = new HashMap<LatLng, CollatedParties>(partiesByLatLng.size(), 1);

			for (LatLng partiesLatLng : partiesByLatLng.keySet()) {
				final CollatedParties collatedParties = new CollatedParties(partiesByLatLng.get(partiesLatLng));

				collatedPartiesByLatLng.put(partiesLatLng, collatedParties);
			}

			this.collatedPartiesByLatLng = collatedPartiesByLatLng;
		}
	}

	public void sortParties() {
		// Without the metadata no sorting happens and isSorted() stays false.
		if (parties != null && searchResultsMeta != null) {

			// Sorts in place in ascending distance order; Collections.sort is stable, so parties
			// at equal distances keep their relative order.
			Collections.sort(parties, new Comparator<Party>() {
				@Override
				public int compare(Party lhs, Party rhs) {
					double lhsDistance = lhs.getDistance();
					double rhsDistance = rhs.getDistance();
					return lhsDistance == rhsDistance ? 0 : lhsDistance < rhsDistance ? -1 : 1;
				}
			});

			sorted = true;
		}
	}

	public boolean isSorted() {
		return sorted;
	}

	public String getSummary(Context context) {
		String summary = "";
		// If any of the three is null, the empty string goes to toUpperCaseSafe.
		if (context != null && searchResultsMeta != null && partyLocateInput != null) {
			String location = partyLocateInput.getLocation();
			String geocodedAddress = searchResultsMeta.getGeocodedAddress();
			boolean hasGeoAddress = !StringHelper.isNullOrEmpty(geocodedAddress);
			boolean hasLocation = !StringHelper.isNullOrEmpty(location);
			String nearPlace;
			// A typed location prefers the server's geocoded address; without one, the summary
			// names location services instead.
			if (hasLocation) {
				nearPlace = hasGeoAddress ? geocodedAddress : location;
			} else {
				nearPlace = context.getString(R.string.find_class_found_classes_location_services);
			}
			// Passed twice: once to choose the plural form and once as a format argument.
			int total = searchResultsMeta.getTotalClassCount();
			String facilityName = partyLocateInput.getFacilityName();
			if (!StringHelper.isNullOrEmpty(facilityName)) {
				summary = context.getResources()
								 .getQuantityString(
										 R.plurals.find_class_found_classes_location_facilities_header,
										 total,
										 total,
										 facilityName,
										 nearPlace);
			} else {
				summary = context.getResources()
								 .getQuantityString(
										 R.plurals.find_class_found_classes_header,
										 total,
										 total,
										 nearPlace);
			}
		}
		return StringHelper.toUpperCaseSafe(summary);
	}

	public PartyLocateInput getPartyLocateInput() {
		return partyLocateInput;
	}

	public void setPartyLocateInput(PartyLocateInput partyLocateInput) {
		this.partyLocateInput = partyLocateInput;
	}

	/**
	 * Limits the parties to at most TRIM_SIZE classes in total, cutting the classes
	 * of the last kept party if needed, and updates the total class count.
	 */
	public void trim() {
		// Example with parties of 200, 80 and 30 classes. The first is kept whole and the counter
		// reaches 200. Since 80 + 200 > 250, the second is cut to its first 50 classes and the
		// counter reaches 250. The loop then breaks before the third party.
		ArrayList<Party> newList = new ArrayList<Party>(TRIM_SIZE);
		if (parties != null && searchResultsMeta != null) {

			//keep track of the actual number of classes in this list
			int counter = 0;
			for (Party party : parties) {
				if (counter < TRIM_SIZE) {
					if (party.getZumbaClasses().length + counter > TRIM_SIZE) {
						//too many classes, need to trim classes as well
						ZumbaClass[] zClasses = party.getZumbaClasses();
						ZumbaClass[] newClasses = new ZumbaClass[TRIM_SIZE - counter];
						for (int i = 0; i < newClasses.length; i++) {
							newClasses[i] = zClasses[i];
						}

						// Replaces the classes on the shared Party object itself, so other holders
						// of that party see the shortened array.
						party.setClasses(newClasses);
						newList.add(party);
						counter += newClasses.length;
					} else {
						newList.add(party);
						counter += party.getZumbaClasses().length;
					}
				} else {
					break;
				}
			}

			// The list is rebuilt even when nothing was cut, so afterwards it is always a growable
			// ArrayList.
			parties = newList;
			// Overwrites the server total with the number of classes kept, so the summary never
			// reports more than TRIM_SIZE.
			searchResultsMeta.setTotalClassCount(counter);
		}
	}

	public static class SearchResultsMeta implements Serializable {

		private static final long serialVersionUID = 7548304656298140054L;

		private String centerLatitude;
		private String centerLongitude;
		private String geocodedAddress;
		private int totalClassCount;

		public String getCenterLatitude() {
			return centerLatitude;
		}

		@JsonProperty("center_latitude")
		public void setCenterLatitude(String centerLatitude) {
			this.centerLatitude = centerLatitude;
		}

		public String getCenterLongitude() {
			return centerLongitude;
		}

		@JsonProperty("center_longitude")
		public void setCenterLongitude(String centerLongitude) {
			this.centerLongitude = centerLongitude;
		}

		public String getGeocodedAddress() {
			return geocodedAddress;
		}

		@JsonProperty("geocoded_address")
		public void setGeocodedAddress(String geocodedAddress) {
			this.geocodedAddress = geocodedAddress;
		}

		public int getTotalClassCount() {
			return totalClassCount;
		}

		/**
		 * Reads the total_party_count key into this field, which trim later reuses for the count
		 * of kept classes.
		 */
		@JsonProperty("total_party_count")
		public void setTotalClassCount(int totalClassCount) {
			this.totalClassCount = totalClassCount;
		}
	}
}
