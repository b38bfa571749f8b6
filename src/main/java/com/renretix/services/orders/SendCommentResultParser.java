package com.renretix.services.orders;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class SendCommentResultParser {
	/**
	 * A non-object root gives null; every key of an object is skipped because parseField knows
	 * none.
	 */
	public static SendCommentResult parse(f parser) throws IOException {
		// Start parsing the root value
		SendCommentResult result = new SendCommentResult() ;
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

	public static boolean parseField(SendCommentResult result, String field,
			f jp) throws IOException {
		// No fields are mapped, so every key is reported unknown.
		return false;
	}

	public static SendCommentResult parse(String json) throws IOException {
		// The parser is advanced once so the root token is current before parse(f) checks it.
		f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
