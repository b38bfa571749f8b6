/*
 * Reads a JSON object into a Translation, taking "id" as a long and "portugueseText" and
 * "spanishText" as text, with the same field loop and null-on-non-object result as the other
 * parsers here.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TranslationParser {

	public static boolean parseField(Translation translation, String fieldName, JsonParser parser) throws IOException{	
		if ("portugueseText".equals(fieldName)) { 
			translation.portugueseText = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			translation.id = parser.getLongValue();
			return true;
		} else if ("spanishText".equals(fieldName)) { 
			translation.spanishText = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} 
		return false;
	}
	
	public static Translation parse(JsonParser parser) throws IOException {
		Translation translation = new Translation();
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(translation, fieldName, parser);
			// Skips an object or array value under an unknown key, or under a text key, where
			// getText would have returned only its opening bracket.
			parser.skipChildren();
		}
		return translation;
	}
	
}
