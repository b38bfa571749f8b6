/*
 * Reads a lat and lng object into a LatLng2 using the same member loop as the other parsers.
 */
package com.renretix.services.g;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LatLngParser {
	public static LatLng2 parse(JsonParser p) throws IOException {
		LatLng2 instance = new LatLng2();
		
		if (p.getCurrentToken() != JsonToken.START_OBJECT) {
			p.skipChildren();
			return null;
		}

		while (p.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = p.getCurrentName();
			p.nextToken();
			parseField(instance, fieldName, p);
			p.skipChildren();
		}
		return instance;
	}
	public static boolean parseField(LatLng2 instance, String fieldName,
			JsonParser p) throws IOException {
		if ("lat".equals(fieldName)) {
			// getDoubleValue needs a numeric token; a string or null value makes Jackson throw and
			// aborts the whole parse.
			instance.lat = p.getDoubleValue();
			return true;
		}
		if ("lng".equals(fieldName)) {
			instance.lng = p.getDoubleValue();
			return true;
		}
		return false;
	}
}
