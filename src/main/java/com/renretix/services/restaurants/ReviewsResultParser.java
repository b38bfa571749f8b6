/*
 * Builds a ReviewsResult with Jackson's streaming parser. parse walks the top-level object,
 * parseField turns its "data" array into Review items through ReviewParser.parseReview, and
 * parseString first moves a new parser onto the first token.
 */
package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Review;
import com.renretix.model.ReviewParser;

import java.io.IOException;
import java.util.ArrayList;

public final class ReviewsResultParser {

    public static ReviewsResult parse(JsonParser parser) throws IOException {	
	    ReviewsResult instance = new ReviewsResult();	
	    // Any current token other than an opening brace is skipped, and null is returned.
	    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {	
		    parser.skipChildren();	
		    return null;	
	    }
	    while (parser.nextToken() != JsonToken.END_OBJECT) {	
		    String fieldName = parser.getCurrentName();
		    parser.nextToken();	
		    parseField(instance, fieldName, parser);
		    // Skips nested values left unread; after "data" the parser sits on its closing
		    // bracket, where this does nothing.
		    parser.skipChildren();
	    }
	    return instance;	
    }

    public static boolean parseField(ReviewsResult instance, String fieldName, JsonParser parser) throws IOException {	
	    if ("data".equals(fieldName)) {	

	    	ArrayList<Review> data = null;
	    	if (parser.getCurrentToken() == JsonToken.START_ARRAY) {	
			    data = new ArrayList<Review>();
			    Review item = null;
			    while (parser.nextToken() != JsonToken.END_ARRAY) {
			    	item = ReviewParser.parseReview(parser);
			    	// Elements for which parseReview returns null are dropped.
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	// A non-array value stores null.
	    	instance.reviews = data;

	    	
	    	return true;	
	    }
	    return false;	
    }

    public static ReviewsResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
