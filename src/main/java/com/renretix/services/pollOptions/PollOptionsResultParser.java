/*
 * Parses the poll options response into PollOptionsResult, reading only the "data" array with one
 * TranslationParser call per element and skipping the value of any other field.
 */
package com.renretix.services.pollOptions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Translation;
import com.renretix.model.TranslationParser;

import java.io.IOException;
import java.util.ArrayList;

public final class PollOptionsResultParser {

	public static PollOptionsResult parsePollOptionsJson(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parsePollOptionsResult(parser);
	}

	public static PollOptionsResult parsePollOptionsResult(JsonParser parser) throws IOException {
		PollOptionsResult instance = new PollOptionsResult();

		// A top-level value that is not an object returns null; skipChildren steps over it when it
		// is an array.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();

			parser.nextToken(); // move to value

			parsePollOptionsField(instance, fieldName, parser);
			parser.skipChildren();
		}

		return instance;

	}

	public static boolean parsePollOptionsField(PollOptionsResult c, String fieldName, JsonParser parser)
			throws IOException {
		if ("data".equals(fieldName)) {
			// A "data" value that is not an array, such as JSON null, sets pollOptions to null,
			// and entries for which TranslationParser returns null are dropped.
			ArrayList<Translation> list = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				list = new ArrayList<Translation>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {

					Translation value = TranslationParser.parse(parser);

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
