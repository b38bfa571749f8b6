package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RegisterOrderResultParser {
	/**
	 * Returns null for a non-object root; unknown keys are skipped.
	 */
	public static RegisterOrderResult parse(JsonParser parser) throws IOException {
		// Start parsing the root value
		RegisterOrderResult result = new RegisterOrderResult();
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}

		// continue parsing objects as long as we find tokens to parse
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}

		return result;
	}

	public static boolean parseField(RegisterOrderResult result, String field, JsonParser jp) throws IOException {
		if ("order".equals(field)) {
			// The "order" key holds the new order's id as a long.
			result.orderId = jp.getLongValue();
        } else if ("first".equals(field)) {
            result.first = jp.getBooleanValue();
        } else {
			return false;
		}
		return true;
	}

	public static RegisterOrderResult parse(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parse(parser);
	}
}
