/*
 * A weekly class slot read from JSON: weekday, start and end times, type, instructor and favorite
 * flag. getNextStartTime and getNextEndTime each compute the next occurrence on their own, from
 * the weekday and the times through DateTimeHelper and the current clock. isCheckinAllowed passes
 * the application instance and this class to CheckinHelper.
 */
package com.meldetor.commerce.android.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldetor.commerce.android.ZumbaCommerceApplication;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class ZumbaClass implements Serializable, Cloneable {

	private static final long serialVersionUID = 6633158720155102468L;
	private String id;
	private String classType;
	private String classTypeName;
	private String day;
	private String startTime;
	private String endTime;
	private Instructor instructor;
	private boolean favorite;

	public String getId() {
		return id;
	}

	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	public String getClassType() {
		return classType;
	}

	@JsonProperty("class_type")
	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getClassTypeName() {
		return classTypeName;
	}

	@JsonProperty("class_type_name")
	public void setClassTypeName(String classTypeName) {
		this.classTypeName = classTypeName;
	}

	/**
	 * English weekday name, e.g. "Monday".
	 */
	public String getDay() {
		return day;
	}

	@JsonProperty("day")
	public void setDay(String day) {
		this.day = day;
	}

	/**
	 * "HH:mm", 24 h.
	 */
	public String getStartTime() {
		return startTime;
	}

	@JsonProperty("start_time")
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@JsonProperty("end_time")
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * The start time in the device's time format, or null if the start time is not "HH:mm".
	 */
	public String getFormattedStartTime() {
		return DateTimeHelper.getFormattedTimeOfDay(startTime);
	}

	public String getFormattedEndTime() {
		return DateTimeHelper.getFormattedTimeOfDay(endTime);
	}

	public Instructor getInstructor() {
		return instructor;
	}

	@JsonProperty("instructor")
	public void setInstructor(Instructor instructor) {
		this.instructor = instructor;
	}

	public String getInstructorName() {
		return instructor != null ? instructor.getName() : null;
	}

	public String getInstructorUrl() {
		return instructor != null ? instructor.getUrl() : null;
	}

	public boolean isFavorite() {
		return favorite;
	}

	@JsonProperty("is_favorite")
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isCheckinAllowed() {
		// Needs the application instance to exist; CheckinHelper makes the decision.
		return CheckinHelper.isCheckinAllowed(ZumbaCommerceApplication.getInstance(), this);
	}

	/**
	 * Start of the next occurrence in the device's time zone. Today's occurrence counts until it
	 * ends. Null when the day or the times cannot be read.
	 */
	public Calendar getNextStartTime() {
		Calendar[] next = getNextOccurrence();
		return next != null ? next[0] : null;
	}

	/**
	 * End of the occurrence that {@link #getNextStartTime()} starts.
	 */
	public Calendar getNextEndTime() {
		Calendar[] next = getNextOccurrence();
		return next != null ? next[1] : null;
	}

	/**
	 * Returns the start and the end as a pair, so both come from the same calculation. The result
	 * is null when the weekday is unknown or either time cannot be read.
	 */
	private Calendar[] getNextOccurrence() {
		int dayOfWeek = getDayOfWeek();
		Calendar start = DateTimeHelper.getCalendarFromTimeOfDay(startTime);
		Calendar end = DateTimeHelper.getCalendarFromTimeOfDay(endTime);
		if (dayOfWeek < 0 || start == null || end == null) {
			return null;
		}
		// A class that ends at or before its start time ends on the next day.
		if (!end.after(start)) {
			// Example: 22:30 to 00:30 gives an end of 00:30 on the following day, a two-hour
			// class.
			end.add(Calendar.DATE, 1);
		}
		// Days forward from the start calendar's weekday to the class weekday, from 0 to 6; the +7
		// keeps the left operand from going negative, since Java's % keeps the sign. Example:
		// class on Monday (2), start calendar on Wednesday (4): (2 - 4 + 7) % 7 = 5.
		int days = (dayOfWeek - start.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		start.add(Calendar.DATE, days);
		end.add(Calendar.DATE, days);
		// Example: the class is on the start calendar's own weekday from 19:00 to 20:00. At 21:00
		// days is 0 and the end has passed, so both times move a week ahead. At 19:30 the running
		// occurrence is kept.
		if (!end.after(Calendar.getInstance())) {
			start.add(Calendar.DATE, 7);
			end.add(Calendar.DATE, 7);
		}
		return new Calendar[] { start, end };
	}

	/**
	 * Compares case-insensitively with the English weekday names, which Calendar.SUNDAY (1) to
	 * SATURDAY (7) index directly. A null or unknown day returns -1, and getNextOccurrence then
	 * gives null.
	 */
	private int getDayOfWeek() {
		String[] weekdays = DateFormatSymbols.getInstance(Locale.ENGLISH).getWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			if (weekdays[i].equalsIgnoreCase(day)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy: the clone shares the Instructor object.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
