/*
 * Builds an ExtraInfoResult from a JSON object: parse(String) moves onto the root token,
 * parse(JsonParser) returns null for a non-object root and otherwise feeds each member to
 * parseField, which maps the five known names and returns false for the rest.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.renretix.model.Address;
import com.renretix.model.AddressParser;

import java.io.IOException;
import java.util.ArrayList;

public final class ExtraInfoResultParser {
	public static ExtraInfoResult parse(JsonParser parser) throws IOException {
		// Start parsing the root value
		ExtraInfoResult result = new ExtraInfoResult();
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}

		// Each pass starts on a member name; the loop ends at the object's closing brace.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}

		return result;
	}

	public static boolean parseField(ExtraInfoResult result, String field, JsonParser jp)
			throws IOException {
		if ("ordersCount".equals(field)) {
			// getIntValue throws if the value is not a number, for example a JSON null.
			result.ordersCount = jp.getIntValue();
		} else if ("addressesCount".equals(field)) {
			result.addressesCount = jp.getIntValue();
		} else if ("emailModificationAvailable".equals(field)) {
			result.emailModificationAvailable = jp.getBooleanValue();
		} else if ("favoritesCount".equals(field)) {
			result.favoritesCount = jp.getIntValue();
		} else if ("addresses".equals(field)) {
			ArrayList<Address> list = null;
			// A non-array addresses value leaves the list null; null entries from AddressParser
			// are left out.
			if (JsonToken.START_ARRAY == jp.getCurrentToken()) {
				list = new ArrayList<Address>();
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Address arrayElement = AddressParser.parseAddress(jp);
					if (arrayElement != null)
						list.add(arrayElement);
				}
			}
			result.addresses = list;
		} else {
			return false;
		}
		return true;
	}
	
	public static ExtraInfoResult parse(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parse(parser);
	}
}
