package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Order;
import com.renretix.model.OrderParser;

import java.io.IOException;
import java.util.ArrayList;

public final class OrdersResultParser {

	/**
	 * Returns null for a non-object root; the orders are read from "data", other keys are skipped.
	 */
	public static OrdersResponse parse(JsonParser parser) throws IOException {
		OrdersResponse result = new OrdersResponse();
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		// Each pass reads one key, moves to its value, and leaves the parser on that value's last
		// token.
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}
		return result;
	}

	public static boolean parseField(OrdersResponse result, String field, JsonParser jp) throws IOException {
		if ("data".equals(field)) {
			// Stays null when the value is not an array; orders read as null are dropped.
			ArrayList<Order> list = null;
			// An empty array gives an empty list, not null, so callers can tell "no orders" from
			// "no list".
			if (JsonToken.START_ARRAY == jp.getCurrentToken()) {
				list = new ArrayList<Order>();
				// OrderParser.parse must leave the parser on the element's last token, or the next
				// nextToken skips part of the list.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					Order order = OrderParser.parse(jp);
					if (order != null)
						list.add(order);
				}
			}
			result.orders = list;
		} else {
			return false;
		}
		return true;
	}

	public static OrdersResponse parse(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		// parse(JsonParser) expects the parser already on the root token, so the first token is
		// read here.
		parser.nextToken();
		return parse(parser);
	}
}
