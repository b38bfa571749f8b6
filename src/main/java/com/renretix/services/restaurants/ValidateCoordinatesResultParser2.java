package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ValidateCoordinatesResultParser2 {
	/**
	 * Returns null, after skipping the value, when the current token is not an object start;
	 * otherwise every key is read and handed to parseField.
	 */
	public static ValidateCoordinatesResult2 parse(JsonParser parser) throws IOException {
		// Start parsing the root value
		ValidateCoordinatesResult2 result = new ValidateCoordinatesResult2();
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}

		// continue parsing objects as long as we find tokens to parse
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Moves onto the value so parseField reads it, and the skip call below then steps over
			// any nested value parseField ignored.
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}

		return result;
	}

	/**
	 * Returns false for unknown keys, leaving the result untouched.
	 */
	public static boolean parseField(ValidateCoordinatesResult2 result, String field,
			JsonParser jp) throws IOException {
		if ("minDeliveryAmount".equals(field)) {
			result.minDeliveryAmount = jp.getDoubleValue();
		} else if ("shippingAmount".equals(field)) {
			result.shippingAmount = jp.getDoubleValue();
		} else if ("shippingAmountIsPercentage".equals(field)) {
			result.shippingAmountIsPercentage = jp.getBooleanValue();
		} else if ("id".equals(field)) {
			result.id = jp.getLongValue();
		} else if ("delivers".equals(field)) {
			result.delivers = jp.getBooleanValue();
		} else {
			return false;
		}
		return true;
	}

}
