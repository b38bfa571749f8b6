/*
 * Parses the poll submission response only for its shape: any object yields an empty
 * InsertPollResult, and any other value yields null.
 */
package com.renretix.services.pollAnswers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class InsertPollResultParser {
	public static InsertPollResult parseInsertPollJson(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parseInsertPollResult(parser);
	}

	public static InsertPollResult parseInsertPollResult(JsonParser parser) throws IOException {
		InsertPollResult instance = new InsertPollResult();

		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();

			parser.nextToken(); // move to value

			parseInsertPollField(instance, fieldName, parser);
			parser.skipChildren();
		}

		return instance;

	}

	public static boolean parseInsertPollField(InsertPollResult c, String fieldName, JsonParser parser)
			throws IOException {
		// No field is recognised, so parseInsertPollResult skips every field value and the body
		// adds nothing to the result.
		return false;
	}

}
