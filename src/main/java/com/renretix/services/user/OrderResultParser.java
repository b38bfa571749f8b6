package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.OrderSummaryParser;

import java.io.IOException;

public final class OrderResultParser {

	/**
	 * Returns null for a non-object root; the order is read from "order", other keys are skipped.
	 */
	public static GetOrderByIdResult parse(f parser) throws IOException {
		GetOrderByIdResult result = new GetOrderByIdResult();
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

	public static boolean parseField(GetOrderByIdResult result, String field, f jp) throws IOException {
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
		f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
