/*
 * Parses a date response into GetDateResult by walking the top-level object; only the "time" field
 * is read, as text, and the value of any other field is skipped.
 */
package com.renretix.services.countries;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DateResultParser {

	public static GetDateResult parseDateJson(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parseDateResult(parser);
	}

	public static GetDateResult parseDateResult(JsonParser parser) throws IOException {
		GetDateResult instance = new GetDateResult();

		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();

			parser.nextToken(); // move to value

			parseDateField(instance, fieldName, parser);
			parser.skipChildren();
		}

		return instance;

	}

	public static boolean parseDateField(GetDateResult c, String fieldName, JsonParser parser) throws IOException {
		if ("time".equals(fieldName)) {
			// A JSON null leaves time null, and any other scalar is stored as its text, so the
			// number 42 becomes "42".
			c.time = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
		} else {
			return false;
		}

		return true;
	}

}
