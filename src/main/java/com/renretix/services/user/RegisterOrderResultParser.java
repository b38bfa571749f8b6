package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class RegisterOrderResultParser {
	/**
	 * Returns null for a non-object root; unknown keys are skipped.
	 */
	public static RegisterOrderResult parse(f parser) throws IOException {
		// Start parsing the root value
		RegisterOrderResult result = new RegisterOrderResult();
		f jp = parser;
		if (jp.c() != i.START_OBJECT) {
			jp.b();
			return null;
		}

		// continue parsing objects as long as we find tokens to parse
		while (jp.a() != i.END_OBJECT) {
			String name = jp.d();
			jp.a(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.b(); // Finished parsing the field value
		}

		return result;
	}

	public static boolean parseField(RegisterOrderResult result, String field, f jp) throws IOException {
		if ("order".equals(field)) {
			// The "order" key holds the new order's id as a long.
			result.orderId = jp.l();
        } else if ("first".equals(field)) {
            result.first = jp.n();
        } else {
			return false;
		}
		return true;
	}

	public static RegisterOrderResult parse(String json) throws IOException {
		f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
