/*
 * Carries the reviews parsed by ReviewsResultParser, which sets the package-private list directly
 * and stores null when "data" is not an array.
 */
package com.renretix.services.restaurants;

import com.renretix.model.Review;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class ReviewsResult extends ServiceResponse {
	
	ArrayList<Review> reviews = new ArrayList<Review>();
	
	public ReviewsResult() {
		super();
	}

	public ArrayList<Review> getReviews() {
		return reviews;
	}

	@Override
	public String toString() {
		return "GetReviewsByRestaurantIDResult [reviews=" + reviews
				+ "]";
	}
	
	
}
