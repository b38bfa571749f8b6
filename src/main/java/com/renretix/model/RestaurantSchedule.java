/*
 * Holds one schedule entry (id, day, from, to) filled by RestaurantScheduleParser; entries sort by
 * day through compareDays, and getDayOfWeek, getStartTime and getEndTime are aliases of the plain
 * getters.
 */
package com.renretix.model;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class RestaurantSchedule implements Serializable , Comparable<Object> {

	@Override
	@SuppressLint("SimpleDateFormat")
	public int compareTo(Object another) {
		return compareDays((RestaurantSchedule) another);
	}
	
	Long id;
	Long day;
	String from;
	String to;
	
	public Long getId() {
		return id;
	}
	
	public String getFrom() {
		return from;
	}
	
	public String getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "RestaurantSchedule [id=" + id + ", , start=" + from + ", end="
				+ to + ", day=" + day + "]";
	}

	public Long getDay() {
		return day;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int compareDays(RestaurantSchedule another) {
		// Both days are unboxed here, so each must be non-null; equal days give 0, leaving their
		// relative order to the sort.
		if(this.getDay() < another.getDay()) return -1;
		if(this.getDay() > another.getDay()) return 1;
		return 0;	
	}

	public Long getDayOfWeek() { return day; }
	public String getStartTime() { return from; }
	public String getEndTime() { return to; }
}
