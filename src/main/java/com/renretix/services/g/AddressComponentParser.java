/*
 * Turns one JSON object into an AddressComponent with a Jackson streaming parser, reading
 * long_name, short_name and types and ignoring other members.
 */
package com.renretix.services.g;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class AddressComponentParser {
	public static AddressComponent parse(JsonParser p) throws IOException {
		AddressComponent instance = new AddressComponent();
		
		// The caller must leave the parser on the object's opening brace; anything else is skipped
		// and yields null, which callers drop.
		if (p.getCurrentToken() != JsonToken.START_OBJECT) {
			p.skipChildren();
			return null;
		}

		while (p.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = p.getCurrentName();
			p.nextToken();
			parseField(instance, fieldName, p);
			// Skips the value if parseField left it unread, such as an unknown nested object;
			// after a consumed array or scalar it does nothing.
			p.skipChildren();
		}
		return instance;
	}
	public static boolean parseField(AddressComponent instance, String fieldName, JsonParser p) throws IOException {
		if ("types".equals(fieldName)) {
			ArrayList<String> collection1 = null;
			// A JSON null or non-array types value leaves types null rather than empty, and null
			// items inside the array are dropped.
			if (p.getCurrentToken() == JsonToken.START_ARRAY) {
				collection1 = new ArrayList<String>();
				while (p.nextToken() != JsonToken.END_ARRAY) {
					String item1 = p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText();
					if (item1 != null)
						collection1.add(item1);
				}
			}
			instance.types = collection1;
			return true;
		}
		if ("short_name".equals(fieldName)) {
			instance.shortName = (p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText());
			return true;
		}
		if ("long_name".equals(fieldName)) {
			instance.longName = p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText();
			return true;
		}
		return false;
	}
}
