/*
 * Parses the getCoordinates response into GetCoordinatesResult, reading only the "addresses" array
 * with one AddressParser call per element and skipping the value of any other field.
 */
package com.renretix.services.functions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Address;
import com.renretix.model.AddressParser;

import java.io.IOException;
import java.util.ArrayList;

public final class GetCoordinatesResultParser {

	public static GetCoordinatesResult parseCoordinatesJson(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parseCoordinatesResult(parser);
	}

	public static GetCoordinatesResult parseCoordinatesResult(JsonParser parser) throws IOException {
		GetCoordinatesResult instance = new GetCoordinatesResult();

		// A top-level value that is not an object returns null; skipChildren steps over it when it
		// is an array and does nothing for a scalar.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();

			parser.nextToken(); // move to value

			parseCoordinatesField(instance, fieldName, parser);
			parser.skipChildren();
		}

		return instance;

	}

	public static boolean parseCoordinatesField(GetCoordinatesResult c, String fieldName, JsonParser parser)
			throws IOException {
		if ("addresses".equals(fieldName)) {
			// An "addresses" value that is not an array, such as JSON null, replaces the initial
			// empty list with null; null entries from AddressParser are left out.
			ArrayList<Address> list = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				list = new ArrayList<Address>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					Address value = AddressParser.parseAddress(parser);

					if (value != null) {
						list.add(value);
					}
				}
			}
			c.addresses = list;
		} else {
			return false;
		}

		return true;
	}

}
