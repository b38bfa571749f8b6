/*
 * Builds a RestaurantResult with Jackson's streaming parser, handing the "restaurant" value to
 * RestaurantParser and skipping every other field; parseString first moves a new parser onto the
 * string's first token.
 */
package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.RestaurantParser;

import java.io.IOException;

public final class RestaurantResultParser {

    public static RestaurantResult parse(JsonParser parser) throws IOException {	
	    RestaurantResult instance = new RestaurantResult();	
	    // Any current token other than an opening brace is skipped, and null is returned.
	    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {	
		    parser.skipChildren();	
		    return null;	
	    }
	    while (parser.nextToken() != JsonToken.END_OBJECT) {	
		    String fieldName = parser.getCurrentName();
		    parser.nextToken();	
		    parseField(instance, fieldName, parser);
		    // Skips whatever part of a nested value was left unread, so the loop resumes at the
		    // next field name.
		    parser.skipChildren();
	    }
	    return instance;	
    }

    public static boolean parseField(RestaurantResult instance, String fieldName, JsonParser parser) throws IOException {	
	    if ("restaurant".equals(fieldName)) {	

		    instance.restaurant = RestaurantParser.parse(parser);
		    return true;	
	    }
	    return false;	
    }

    public static RestaurantResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
