package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.OrderSummaryParser;

import java.io.IOException;

public final class OrderResultParser {

	/**
	 * Returns null for a non-object root; the order is read from "order", other keys are skipped.
	 */
	public static GetOrderByIdResult parse(JsonParser parser) throws IOException {
		GetOrderByIdResult result = new GetOrderByIdResult();
		JsonParser jp = parser;
		// A root that is not an object is skipped whole, so the parser ends past it.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			// Moves past anything parseField left unread, including an unknown key's object or
			// array; on a scalar value it does nothing.
			jp.skipChildren(); // Finished parsing the field value
		}
		return result;
	}

	public static boolean parseField(GetOrderByIdResult result, String field, JsonParser jp) throws IOException {
		if ("order".equals(field)) {
			// A value that is not an object leaves the order null, which the caller reports as a
			// deleted order.
			result.order = OrderSummaryParser.parse(jp);
		} else {
			return false;
		}
		return true;
	}

	public static GetOrderByIdResult parse(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		// parse(JsonParser) expects the parser already on the root token, so the first token is
		// read here.
		parser.nextToken();
		return parse(parser);
	}
}
