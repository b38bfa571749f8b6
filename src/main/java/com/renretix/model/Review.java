/*
 * Holds one customer review: comment, title, rating, reviewer name, order date and the reviewer's
 * order and review counts, exposed through getters only.
 */
package com.renretix.model;

import java.io.Serializable;

public class Review implements Serializable {
	
	String comment;
	String orderDate;
	Integer ordersQty;
	/**
	 * Boxed Integer, so a review without a rating returns null from getRating rather than 0.
	 */
	Integer rating;
	String reviewTitle;
	Integer reviewsQty;
	String userName;
	
	public String getComment() {
		return comment;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public Integer getOrdersQty() {
		return ordersQty;
	}
	public Integer getRating() {
		return rating;
	}
	public Integer getReviewsQty() {
		return reviewsQty;
	}
	public String getUserName() {
		return userName;
	}
	
	@Override
	public String toString() {
		// Lists every field except reviewTitle.
		return "Review [comment=" + comment + ", orderDate=" + orderDate
				+ ", ordersQty=" + ordersQty + ", rating=" + rating
				+ ", reviewsQty=" + reviewsQty + ", userName=" + userName + "]";
	}
	
	public String getReviewTitle() {
		return reviewTitle;
	}
}
