package com.renretix.model;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class ReviewParser {

    /**
     * Returns null for any value that is not an object, after b() is called on it; otherwise reads
     * fields until the matching END_OBJECT and returns the filled Review.
     */
    public static Review parseReview(f jp) throws IOException {
        Review review = new Review();
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;
        } else {
            // Each pass calls a() to reach the next field-name token, takes the name, and calls
            // a() again to reach its value.
            while (jp.a() != i.END_OBJECT) {
                String fieldName = jp.d();
                jp.a();
                parseReviewField(review, fieldName, jp);
                // b() runs after every field, handled or not, so unknown fields never stop the
                // loop.
                jp.b();
            }
            return review;
        }
    }

    public static boolean parseReviewField(Review review, String fieldName, f jp) throws IOException {
        if ("reviewCount".equals(fieldName)) {
            review.reviewsQty = jp.k();
            return true;
        } else if ("userAvatar".equals(fieldName)) {
            // The "userAvatar" value is stored in reviewTitle; JSON null leaves the field null.
            review.reviewTitle = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("orderCount".equals(fieldName)) {
            review.ordersQty = jp.k();
            return true;
        } else if ("rating".equals(fieldName)) {
            review.rating = jp.k();
            return true;
        } else if ("description".equals(fieldName)) {
            review.comment = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("userName".equals(fieldName)) {
            review.userName = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("registeredDate".equals(fieldName)) {
            review.orderDate = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else {
            // Unknown names return false and leave the review unchanged.
            return false;
        }
    }
}
