/*
 * Builds a UserDiscountResult with Jackson's streaming parser, reading only the numeric "discount"
 * field; parseString first moves a new parser onto the string's first token.
 */
package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserDiscountResultParser {

    public static UserDiscountResult parse(JsonParser parser) throws IOException {	
	    UserDiscountResult instance = new UserDiscountResult();	
	    // Any current token other than an opening brace is skipped, and null is returned.
	    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {	
		    parser.skipChildren();	
		    return null;	
	    }
	    while (parser.nextToken() != JsonToken.END_OBJECT) {	
		    String fieldName = parser.getCurrentName();
		    parser.nextToken();	
		    parseField(instance, fieldName, parser);
		    parser.skipChildren();
	    }
	    return instance;	
    }

    public static boolean parseField(UserDiscountResult instance, String fieldName, JsonParser parser) throws IOException {	
	    if ("discount".equals(fieldName)) {	
		    // getDoubleValue needs a numeric token; a string or a null here makes Jackson throw.
		    instance.discount = parser.getDoubleValue();	
		    return true;	
	    }
	    return false;	
    }

    public static UserDiscountResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
