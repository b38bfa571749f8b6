/*
 * Builds a RestaurantsResult with Jackson's streaming parser. parse walks the top-level object,
 * parseField turns its "data" array into Restaurant items, and parseString first moves a new
 * parser onto the string's first token.
 */
package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Restaurant;
import com.renretix.model.RestaurantParser;

import java.io.IOException;
import java.util.ArrayList;

public final class RestaurantsResultParser {

    public static RestaurantsResult parse(JsonParser parser) throws IOException {
	    RestaurantsResult instance = new RestaurantsResult();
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

    public static boolean parseField(RestaurantsResult instance, String fieldName, JsonParser parser) throws IOException {
	    if ("data".equals(fieldName)) {
	    	ArrayList<Restaurant> data = null;
	    	if (parser.getCurrentToken() == JsonToken.START_ARRAY) {	
			    data = new ArrayList<Restaurant>();
			    Restaurant item = null;
			    while (parser.nextToken() != JsonToken.END_ARRAY) {
			    	item = RestaurantParser.parse(parser);
			    	// Elements for which RestaurantParser returns null are dropped.
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	// A non-array value replaces the default empty list with null.
	    	instance.restaurants = data;

	    	return true;
	    }
	    return false;
    }

    public static RestaurantsResult parseString(String jsonString) throws IOException {
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);
    }
}
