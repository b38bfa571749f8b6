package com.renretix.services.countries;

import java.io.IOException;

public final class DateResultParser {

	/**
	 * Advances to the first token and returns null if the root is not an object.
	 */
	public static GetDateResult parseDateJson(String json) throws IOException {
		com.c.a.a.f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parseDateResult(parser);
	}

	public static GetDateResult parseDateResult(com.c.a.a.f parser) throws IOException {
		GetDateResult instance = new GetDateResult();

		// A root that is not an object is skipped and yields null.
		if (parser.c() != com.c.a.a.i.START_OBJECT) {
			parser.b();
			return null;
		}

		while (parser.a() != com.c.a.a.i.END_OBJECT) {
			String fieldName = parser.d();

			parser.a(); // move to value

			parseDateField(instance, fieldName, parser);
			// Skips the rest of the current value so the next token is a field name.
			parser.b();
		}

		return instance;

	}

	public static boolean parseDateField(GetDateResult c, String fieldName, com.c.a.a.f parser) throws IOException {
		if ("time".equals(fieldName)) {
			// A JSON null is stored as Java null rather than as text.
			c.time = (parser.c() == com.c.a.a.i.VALUE_NULL) ? null : parser.f();
		} else {
			return false;
		}

		return true;
	}

}
