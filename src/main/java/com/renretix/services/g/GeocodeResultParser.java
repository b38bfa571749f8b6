/*
 * Entry point for reading a geocoding reply: parseFromString positions a Jackson parser on the
 * first token, and parse walks the top object, reading status and passing each results element to
 * GeocodeResultItemParser.
 */
package com.renretix.services.g;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class GeocodeResultParser {
	public static GeocodeResult parse(JsonParser p) throws IOException {
		GeocodeResult instance = new GeocodeResult();
		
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
	public static GeocodeResult parseFromString(String jsonText)
			throws IOException {
		JsonParser p = new JsonFactory().createParser(jsonText);
		// parse requires the current token to be the opening brace, so this step is needed; empty
		// text or a non-object top value makes the result null.
		p.nextToken();
		GeocodeResult instance = parse(p);
		return instance;
	}
	public static boolean parseField(GeocodeResult instance, String fieldName,
			JsonParser p) throws IOException {
		if ("results".equals(fieldName)) {
			ArrayList<GeocodeResultItem> collection1 = null;
			// A JSON null or non-array results value leaves results null instead of an empty list.
			if (p.getCurrentToken() == JsonToken.START_ARRAY) {
				collection1 = new ArrayList<GeocodeResultItem>();
				while (p.nextToken() != JsonToken.END_ARRAY) {
					GeocodeResultItem item1 = GeocodeResultItemParser.parse(p);
					if (item1 != null)
						collection1.add(item1);
				}
			}
			instance.results = collection1;
			return true;
		}
		if ("status".equals(fieldName)) {
			instance.status = p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText();
			return true;
		}
		return false;
	}
}
