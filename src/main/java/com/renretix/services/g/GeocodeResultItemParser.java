/*
 * Builds a GeocodeResultItem from one JSON object in a Jackson stream, handing geometry to
 * GeometryParser and each address_components element to AddressComponentParser, with the same
 * field-by-field loop the other parsers here use.
 */
package com.renretix.services.g;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class GeocodeResultItemParser {
	public static GeocodeResultItem parse(JsonParser p) throws IOException {
		GeocodeResultItem instance = new GeocodeResultItem();
		
		// Anything but an object is skipped and yields null, which the enclosing results loop
		// drops.
		if (p.getCurrentToken() != JsonToken.START_OBJECT) {
			p.skipChildren();
			return null;
		}

		while (p.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = p.getCurrentName();
			p.nextToken();
			parseField(instance, fieldName, p);
			// Skips the value of an unknown member when it is an object or array; after a handled
			// value it does nothing.
			p.skipChildren();
		}
		return instance;
	}
	public static boolean parseField(GeocodeResultItem instance,
			String fieldName, JsonParser p) throws IOException {
		if ("formatted_address".equals(fieldName)) {
			instance.formattedAddress = (p.getCurrentToken() == JsonToken.VALUE_NULL ? null
					: p.getText());
			return true;
		}
		if ("types".equals(fieldName)) {
			ArrayList<String> collection2 = null;
			if (p.getCurrentToken() == JsonToken.START_ARRAY) {
				collection2 = new ArrayList<String>();
				while (p.nextToken() != JsonToken.END_ARRAY) {
					String item2 = p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p
							.getText();
					if (item2 != null)
						collection2.add(item2);
				}
			}
			instance.types = collection2;
			return true;
		}
		if ("geometry".equals(fieldName)) {
			instance.geometry = GeometryParser.parse(p);
			return true;
		}
		if ("address_components".equals(fieldName)) {
			ArrayList<AddressComponent> collection1 = null;
			// The loop's nextToken lands on each element's opening brace; non-object elements come
			// back null and are dropped, and a non-array value sets the list to null.
			if (p.getCurrentToken() == JsonToken.START_ARRAY) {
				collection1 = new ArrayList<AddressComponent>();
				while (p.nextToken() != JsonToken.END_ARRAY) {
					AddressComponent item1 = AddressComponentParser.parse(p);
					if (item1 != null)
						collection1.add(item1);
				}
			}
			instance.addressComponents = collection1;
			return true;
		}
		return false;
	}
}
