package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class ValidateCoordinatesResultParser2 {
	/**
	 * Returns null, after skipping the value, when the current token is not an object start;
	 * otherwise every key is read and handed to parseField.
	 */
	public static ValidateCoordinatesResult2 parse(f parser) throws IOException {
		// Start parsing the root value
		ValidateCoordinatesResult2 result = new ValidateCoordinatesResult2();
		f jp = parser;
		if (jp.c() != i.START_OBJECT) {
			jp.b();
			return null;
		}

		// continue parsing objects as long as we find tokens to parse
		while (jp.a() != i.END_OBJECT) {
			String name = jp.d();
			// Moves onto the value so parseField reads it, and the skip call below then steps over
			// any nested value parseField ignored.
			jp.a(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.b(); // Finished parsing the field value
		}

		return result;
	}

	/**
	 * Returns false for unknown keys, leaving the result untouched.
	 */
	public static boolean parseField(ValidateCoordinatesResult2 result, String field,
			f jp) throws IOException {
		if ("minDeliveryAmount".equals(field)) {
			result.minDeliveryAmount = jp.m();
		} else if ("shippingAmount".equals(field)) {
			result.shippingAmount = jp.m();
		} else if ("shippingAmountIsPercentage".equals(field)) {
			result.shippingAmountIsPercentage = jp.n();
		} else if ("id".equals(field)) {
			result.id = jp.l();
		} else if ("delivers".equals(field)) {
			result.delivers = jp.n();
		} else {
			return false;
		}
		return true;
	}

}
