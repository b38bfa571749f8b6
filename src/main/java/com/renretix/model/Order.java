/*
 * Holds one order as read from JSON: OrderParser writes the package-private fields directly, and
 * callers read them through getters, some of which are aliases (getComment, getDate,
 * getDescription, getRating) over the review and restaurant-name fields. Only the three review
 * fields have setters, so review data can be filled in after parsing while every other field keeps
 * its parsed value.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

	Long id;
	boolean acceptsReview; 
	String registeredDate;
	String reviewDate;
	Integer reviewRating;
	String reviewMessage;
	Long restaurantId;
	String restaurantName;
	Long restaurantDiscount;
	String nextHour;
	Integer opened; 
	Restaurant restaurant;
	/**
	 * Null when the JSON had no "details" key or its value was not an array; otherwise it holds
	 * only the elements that parsed as objects.
	 */
	ArrayList<NamedValue> details;
	
	public Long getId() {return id;}
	
	public String getRegisteredDate() {return registeredDate;}
	
	public String getRestaurantName() {return restaurantName;}

	@Override
	public String toString() {
		return "Order [id=" + id + ", registeredDate=" + registeredDate + ", responseDate=" 
			+ ", restaurant=" + restaurantName + "]";
	}

	public String getNextHour() {
		return nextHour;
	}

	public String getReviewMessage() {
		return reviewMessage;
	}	
	public void setReviewMessage(String reviewMessage) {
		this.reviewMessage = reviewMessage;
	}
	public Integer getReviewRating() {
		return reviewRating;
	}	
	public void setReviewRating(Integer reviewRating) {
		this.reviewRating = reviewRating;
	}
	
	public ArrayList<NamedValue> getDetails() {
		return details;
	}

	public Integer getOpened() {
		return opened;
	}
	
	public String getReviewDate() {
		return reviewDate;
	}
	
	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}

	public Long getRestaurantDiscount() {
		return restaurantDiscount;
	}

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public String getComment() {return reviewMessage;}
	public String getDate() {return reviewDate;}
	public String getDescription() {return restaurantName;}
	public Integer getRating() {return reviewRating;}
}
