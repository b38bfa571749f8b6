/*
 * Reads a LogResult with Jackson's streaming parser, keeping only "status" and skipping every
 * other field.
 */
package com.renretix.services.logs;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LogResultParser {

    public static LogResult parse(JsonParser parser) throws IOException {	
	    LogResult instance = new LogResult();	
	    // The parser must sit on an opening brace; any other value is skipped and null is
	    // returned.
	    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {	
		    parser.skipChildren();	
		    return null;	
	    }
	    while (parser.nextToken() != JsonToken.END_OBJECT) {	
		    String fieldName = parser.getCurrentName();
		    parser.nextToken();	
		    parseField(instance, fieldName, parser);
		    // Skips any nested value that parseField left unread, so the loop lands on the next
		    // field name.
		    parser.skipChildren();
	    }
	    return instance;	
    }

    public static boolean parseField(LogResult instance, String fieldName, JsonParser parser) throws IOException {	
    	if ("status".equals(fieldName)) {
		    // A JSON null gives null; any other token is kept as its text, so 200 becomes "200".
		    instance.status = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
		    return true;	
	    }
	    return false;	
    }

    public static LogResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
