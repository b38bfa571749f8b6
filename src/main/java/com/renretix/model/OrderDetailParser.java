/*
 * Reads one JSON object into a NamedValue, mapping "quantity" to count, "repeatable" to enabled
 * and "productName" to name; any other key is passed over.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class OrderDetailParser {

	public static boolean parseField(NamedValue orderDetail, String fieldName, JsonParser parser) throws IOException{	
		if ("quantity".equals(fieldName)) {
			orderDetail.count = parser.getIntValue(); 
			return true;
		} else if ("repeatable".equals(fieldName)) { 
			orderDetail.enabled = parser.getBooleanValue(); 
			return true;
		} else if ("productName".equals(fieldName)) { 
			orderDetail.name = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true;
		} 
		return false;
	}
	
	public static NamedValue parse(JsonParser parser) throws IOException {
		NamedValue orderDetail = new NamedValue();
		// Anything other than an object yields null after skipChildren, which passes over an array
		// value so the caller's array loop stays in step.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(orderDetail, fieldName, parser);
			// Skips a nested object or array value that parseField did not read, leaving the
			// parser on its closing token.
			parser.skipChildren();
		}
		return orderDetail;
	}
	
}
