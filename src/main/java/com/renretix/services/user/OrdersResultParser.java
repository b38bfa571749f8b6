package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.Order;
import com.renretix.model.OrderParser;

import java.io.IOException;
import java.util.ArrayList;

public final class OrdersResultParser {

	/**
	 * Returns null for a non-object root; the orders are read from "data", other keys are skipped.
	 */
	public static OrdersResponse parse(f parser) throws IOException {
		OrdersResponse result = new OrdersResponse();
		f jp = parser;
		if (jp.c() != i.START_OBJECT) {
			jp.b();
			return null;
		}
		while (jp.a() != i.END_OBJECT) {
			String name = jp.d();
			jp.a(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.b(); // Finished parsing the field value
		}
		return result;
	}

	public static boolean parseField(OrdersResponse result, String field, f jp) throws IOException {
		if ("data".equals(field)) {
			// Stays null when the value is not an array; orders read as null are dropped.
			ArrayList<Order> list = null;
			if (i.START_ARRAY == jp.c()) {
				list = new ArrayList<Order>();
				while (jp.a() != i.END_ARRAY) {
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
		f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
