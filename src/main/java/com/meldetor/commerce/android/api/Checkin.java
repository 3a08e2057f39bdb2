/*
 * Serializable check-in record bound by Jackson from the JSON fields check_in_timestamp, id and
 * location. The timestamp string is parsed through DateTimeHelper, and a ParseException leaves it
 * null. party starts as an empty Party, so getParty is non-null unless location sets null.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldetor.commerce.android.utility.DateTimeHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class Checkin implements Serializable {

	private static final long serialVersionUID = 5475403523021502774L;
	private Date checkinTimestamp;
	private String id;
	private Party party = new Party();
	
	public Date getCheckinTimestamp() {
		return checkinTimestamp;
	}
	
	@JsonProperty("check_in_timestamp")
	public void setCheckinTimestamp(String dateString) {
		try {
			this.checkinTimestamp = DateTimeHelper.toDate(dateString);
		} catch (ParseException e) {
			this.checkinTimestamp = null;
		}
	}
	
	public String getId() {
		return id;
	}
	
	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}
	
	public Party getParty() {
		return party;
	}
	
	@JsonProperty("location")
	public void setParty(Party party) {
		this.party = party;
	}
	
	
}
