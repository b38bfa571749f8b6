package com.renretix.services.pollAnswers;

import java.io.IOException;

public final class InsertPollResultParser {
	public static InsertPollResult parseInsertPollJson(String json) throws IOException {
		com.c.a.a.f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parseInsertPollResult(parser);
	}

	/**
	 * A non-object root yields null, and an object yields an empty result once all its fields are
	 * skipped.
	 */
	public static InsertPollResult parseInsertPollResult(com.c.a.a.f parser) throws IOException {
		InsertPollResult instance = new InsertPollResult();

		if (parser.c() != com.c.a.a.i.START_OBJECT) {
			parser.b();
			return null;
		}

		while (parser.a() != com.c.a.a.i.END_OBJECT) {
			String fieldName = parser.d();

			parser.a(); // move to value

			parseInsertPollField(instance, fieldName, parser);
			parser.b();
		}

		return instance;

	}

	/**
	 * No field is recognised, so every value is skipped by the caller.
	 */
	public static boolean parseInsertPollField(InsertPollResult c, String fieldName, com.c.a.a.f parser)
			throws IOException {
		return false;
	}

}
