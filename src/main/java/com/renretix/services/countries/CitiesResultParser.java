/*
 * Reads a cities response with Jackson's streaming parser into a GetCitiesResult. parseCitiesJson
 * moves to the first token, parseCitiesResult walks the top-level object field by field, and
 * parseCitiesField fills the list from a "data" array.
 */
package com.renretix.services.countries;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.City;
import com.renretix.model.CityParser;

import java.io.IOException;
import java.util.ArrayList;

public final class CitiesResultParser {

	public static GetCitiesResult parseCitiesJson(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parseCitiesResult(parser);
	}

	public static GetCitiesResult parseCitiesResult(JsonParser parser) throws IOException {
		GetCitiesResult instance = new GetCitiesResult();

		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();

			parser.nextToken(); // move to value

			parseCitiesField(instance, fieldName, parser);
			// Skips an unhandled object or array value so the loop resumes at the next field name;
			// after the "data" array the current token is END_ARRAY, so this does nothing.
			parser.skipChildren();
		}

		return instance;

	}

	public static boolean parseCitiesField(GetCitiesResult c, String fieldName, JsonParser parser) throws IOException {
		if ("data".equals(fieldName)) {
			// A "data" value that is not an array, such as JSON null, sets cities to null instead
			// of keeping the initial empty list.
			ArrayList<City> list = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				list = new ArrayList<City>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					City value = CityParser.parse(parser);

					if (value != null) {
						list.add(value);
					}
				}
			}
			c.cities = list;
		} else {
			return false;
		}

		return true;
	}

}
