package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReviewParser {

    /**
     * Returns null for any value that is not an object, after skipChildren() is called on it; otherwise reads
     * fields until the matching END_OBJECT and returns the filled Review.
     */
    public static Review parseReview(JsonParser jp) throws IOException {
        Review review = new Review();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        } else {
            // Each pass calls nextToken() to reach the next field-name token, takes the name, and calls
            // nextToken() again to reach its value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                jp.nextToken();
                parseReviewField(review, fieldName, jp);
                // skipChildren() runs after every field, handled or not, so unknown fields never stop the
                // loop.
                jp.skipChildren();
            }
            return review;
        }
    }

    public static boolean parseReviewField(Review review, String fieldName, JsonParser jp) throws IOException {
        if ("reviewCount".equals(fieldName)) {
            review.reviewsQty = jp.getIntValue();
            return true;
        } else if ("userAvatar".equals(fieldName)) {
            // The "userAvatar" value is stored in reviewTitle; JSON null leaves the field null.
            review.reviewTitle = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("orderCount".equals(fieldName)) {
            review.ordersQty = jp.getIntValue();
            return true;
        } else if ("rating".equals(fieldName)) {
            review.rating = jp.getIntValue();
            return true;
        } else if ("description".equals(fieldName)) {
            review.comment = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("userName".equals(fieldName)) {
            review.userName = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("registeredDate".equals(fieldName)) {
            review.orderDate = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else {
            // Unknown names return false and leave the review unchanged.
            return false;
        }
    }
}
