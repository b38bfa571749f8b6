package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads a PaymentMethod object; only the two descriptions, image and id are taken.
 */
public final class PaymentMethodParser {

	/**
	 * Returns true for a known field name, false so the caller skips any other.
	 */
	public static boolean parseField(PaymentMethod paymentMethod, String fieldName, f parser) throws IOException{	
		if ("descriptionPT".equals(fieldName)) {
			paymentMethod.descriptionPT = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f();
			return true; 
		} else if ("image".equals(fieldName)) { 
			paymentMethod.image = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			paymentMethod.id = parser.l();
			return true; 
		} else if ("descriptionES".equals(fieldName)) {
			paymentMethod.descriptionES = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f();
			return true; 
		} 
		return false;
	}
	
	public static PaymentMethod parse(f parser) throws IOException {
		PaymentMethod paymentMethod = new PaymentMethod();
		// A non-object value is skipped and null is returned, so the restaurant list leaves it
		// out.
		if (parser.c() != JsonToken.START_OBJECT) {
			parser.b();
			return null;
		}
		while (parser.a() != JsonToken.END_OBJECT) {
			String fieldName = parser.d();
			// Step onto the value first, then skip its children afterwards to stay aligned on
			// field names.
			parser.a();
			parseField(paymentMethod, fieldName, parser);
			parser.b();
		}
		return paymentMethod;
	}
	
}
