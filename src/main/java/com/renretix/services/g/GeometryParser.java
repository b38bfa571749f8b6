/*
 * Fills a Geometry from a JSON object, sending location and each bounds or viewport member to
 * LatLngParser and copying location_type as text; the outer loop matches the other parsers here.
 */
package com.renretix.services.g;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;

public final class GeometryParser {
	public static Geometry parse(JsonParser p) throws IOException {
		Geometry instance = new Geometry();
		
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
	public static boolean parseField(Geometry instance, String fieldName,
			JsonParser p) throws IOException {
		if ("viewport".equals(fieldName)) {
			// For a viewport object, each member name becomes a key: a JSON null value is stored
			// as a null entry, a non-object value is left out, and a non-object viewport sets the
			// map to null.
			HashMap<String,LatLng2> map1 = null;
			if (p.getCurrentToken() == JsonToken.START_OBJECT) {
		           map1 = new HashMap<String,LatLng2>();
		           while (p.nextToken() != JsonToken.END_OBJECT) {
		            // getText on the field-name token returns the member name; the following
		            // nextToken moves onto its value.
		            String key1 = p.getText();
		            p.nextToken();
		            if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
		            map1.put(key1, null);
		            continue;
		            }
		            LatLng2 value1 = LatLngParser.parse(p);
		            if (value1 != null)
		            map1.put(key1, value1);
		           }
		  	}
			instance.viewport = map1;
			return true;
		}
		if ("bounds".equals(fieldName)) {
			// Same rules as viewport, applied to bounds.
			HashMap<String,LatLng2> map2 = null;
			if (p.getCurrentToken() == JsonToken.START_OBJECT) {
		           map2 = new HashMap<String,LatLng2>();
		           while (p.nextToken() != JsonToken.END_OBJECT) {
		            String key2 = p.getText();
		            p.nextToken();
		            if (p.getCurrentToken() == JsonToken.VALUE_NULL) {
		            map2.put(key2, null);
		            continue;
		            }
		            LatLng2 value2 = LatLngParser.parse(p);
		            if (value2 != null)
		            map2.put(key2, value2);
		           }
		  		}
			instance.bounds = map2;
			return true;
		}
		if ("location".equals(fieldName)) {
			// A non-object location yields null; GeocodeResult reads coordinates from this field
			// for every item.
			instance.location = LatLngParser.parse(p);
			return true;
		}
		if ("location_type".equals(fieldName)) {
			instance.locationType = p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p
					.getText();
			return true;
		}
		return false;
	}
}
