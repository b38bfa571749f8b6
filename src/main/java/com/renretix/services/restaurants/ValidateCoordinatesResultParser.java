/*
 * Builds a ValidateCoordinatesResult with Jackson's streaming parser, handing the "result" value
 * to ValidateCoordinatesResultParser2 and skipping every other field; parseString first moves a
 * new parser onto the first token.
 */
package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ValidateCoordinatesResultParser {

    public static ValidateCoordinatesResult parse(JsonParser parser) throws IOException {	
	    ValidateCoordinatesResult instance = new ValidateCoordinatesResult();	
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

    public static boolean parseField(ValidateCoordinatesResult instance, String fieldName, JsonParser parser) throws IOException {	
	    if ("result".equals(fieldName)) {	
		    instance.zone = ValidateCoordinatesResultParser2.parse(parser);
		    return true;	
	    }
	    return false;	
    }

    public static ValidateCoordinatesResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
