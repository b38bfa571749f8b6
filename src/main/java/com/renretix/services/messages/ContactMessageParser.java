package com.renretix.services.messages;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * this class contains the static methods to parse the JSON return by an endpoint to a model instance
 * 
 */
public  final class ContactMessageParser {

	/** Parse the JSON tokens to a ContactMessageResult object
	 * @param jp
	 * @return result, can be null, needs to be checked
	 * @throws IOException */
	public static ContactMessageResult parse(JsonParser jp) throws IOException {
		ContactMessageResult result = new ContactMessageResult();		
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) { 
			jp.skipChildren(); 
			return null;
		}
		// Every field is read and skipped, so only the shape of the object is checked.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String field = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
			parseField(result, field, jp);
			jp.skipChildren(); // to skip rest of child tokens if any
		}
		return result;
	}

	/**
	 * Ignores all fields and always returns false.
	 */
	public static boolean parseField(ContactMessageResult result, String field, JsonParser jp) throws IOException {
		boolean bln = false;
		return bln;
	}

	/** Parse the JSON string to an result model object
	 * @param input
	 * @return result, can be null, needs to be checked
	 * @throws IOException */
	public static ContactMessageResult parseText(String input) throws IOException {
		// Creates the token parser and moves it to the first token before parse.
		JsonParser jp = new JsonFactory().createParser(input);
		jp.nextToken();
		return parse(jp);
	}
}
