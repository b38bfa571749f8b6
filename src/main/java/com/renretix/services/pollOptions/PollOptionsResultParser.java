package com.renretix.services.pollOptions;

import com.renretix.model.Translation;
import com.renretix.model.TranslationParser;

import java.io.IOException;
import java.util.ArrayList;

public final class PollOptionsResultParser {

	/**
	 * Advances to the first token and returns null if the root is not an object.
	 */
	public static PollOptionsResult parsePollOptionsJson(String json) throws IOException {
		com.c.a.a.f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parsePollOptionsResult(parser);
	}

	public static PollOptionsResult parsePollOptionsResult(com.c.a.a.f parser) throws IOException {
		PollOptionsResult instance = new PollOptionsResult();

		// A non-object root is skipped and yields null, not an empty result.
		if (parser.c() != com.c.a.a.i.START_OBJECT) {
			parser.b();
			return null;
		}

		while (parser.a() != com.c.a.a.i.END_OBJECT) {
			String fieldName = parser.d();

			parser.a(); // move to value

			parsePollOptionsField(instance, fieldName, parser);
			// Skips whatever the field parser did not consume, keeping the loop on the field
			// names.
			parser.b();
		}

		return instance;

	}

	public static boolean parsePollOptionsField(PollOptionsResult c, String fieldName, com.c.a.a.f parser)
			throws IOException {
		// Only "data" is read, and anything that is not an array leaves the options as null.
		if ("data".equals(fieldName)) {
			ArrayList<Translation> list = null;
			if (parser.c() == com.c.a.a.i.START_ARRAY) {
				list = new ArrayList<Translation>();
				while (parser.a() != com.c.a.a.i.END_ARRAY) {

					Translation value = TranslationParser.parse(parser);

					// Translations that the item parser returns as null are left out.
					if (value != null) {
						list.add(value);
					}
				}
			}
			c.pollOptions = list;
		} else {
			return false;
		}

		return true;
	}

}
