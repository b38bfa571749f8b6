/*
 * Builds a LocationsResponse from a JSON object whose only recognised member is data, an array of
 * addresses each read by AddressParser. parse(String) advances onto the root token before
 * delegating to parse(JsonParser), which returns null for a non-object root.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Address;
import com.renretix.model.AddressParser;

import java.io.IOException;
import java.util.ArrayList;

public final class DataResultParser {
	public static LocationsResponse parse(JsonParser parser) throws IOException {
		// Start parsing the root value
		LocationsResponse result = new LocationsResponse();
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		
		// continue parsing objects as long as we find tokens to parse
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}

		return result;
	}
	
	public static boolean parseField(LocationsResponse result, String field, JsonParser jp)
			throws IOException {
		if ("data".equals(field)) {
			ArrayList<Address> list = null;
			// A data value that is not an array, including null, leaves data null; an empty array
			// gives an empty list.
			if (JsonToken.START_ARRAY == jp.getCurrentToken()) {
				list = new ArrayList<Address>();
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Address arrayElement = AddressParser.parseAddress(jp);
					// Elements for which AddressParser returns null are dropped, so the list can
					// be shorter than the array.
					if (arrayElement != null)
						list.add(arrayElement);
				}
			}
			result.data = list;
		} else {
			return false;
		}
		return true;
	}
	
	public static LocationsResponse parse(String json) throws IOException {
		final JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parse(parser);
	}
}
