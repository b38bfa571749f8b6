/*
 * Reads one JSON object into a PaymentMethod, taking "id" as a long and "descriptionES",
 * "descriptionPT" and "image" as text; amount and label keep their defaults of 0.0 and an empty
 * string.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PaymentMethodParser {

	public static boolean parseField(PaymentMethod paymentMethod, String fieldName, JsonParser parser) throws IOException{	
		if ("descriptionPT".equals(fieldName)) {
			// A JSON null becomes a null field; any other scalar is stored in its text form.
			paymentMethod.descriptionPT = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
			return true; 
		} else if ("image".equals(fieldName)) { 
			paymentMethod.image = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			paymentMethod.id = parser.getLongValue();
			return true; 
		} else if ("descriptionES".equals(fieldName)) {
			paymentMethod.descriptionES = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
			return true; 
		} 
		return false;
	}
	
	public static PaymentMethod parse(JsonParser parser) throws IOException {
		PaymentMethod paymentMethod = new PaymentMethod();
		// Called for each element by RestaurantParser's "paymentMethods" loop; returning null here
		// makes that loop drop the element.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(paymentMethod, fieldName, parser);
			parser.skipChildren();
		}
		return paymentMethod;
	}
	
}
