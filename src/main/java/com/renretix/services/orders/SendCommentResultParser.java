package com.renretix.services.orders;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SendCommentResultParser {
	/**
	 * A non-object root gives null; every key of an object is skipped because parseField knows
	 * none.
	 */
	public static SendCommentResult parse(JsonParser parser) throws IOException {
		// Start parsing the root value
		SendCommentResult result = new SendCommentResult() ;
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}

		// continue parsing objects as long as we find tokens to parse
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}

		return result;
	}

	public static boolean parseField(SendCommentResult result, String field,
			JsonParser jp) throws IOException {
		// No fields are mapped, so every key is reported unknown.
		return false;
	}

	public static SendCommentResult parse(String json) throws IOException {
		// The parser is advanced once so the root token is current before parse(JsonParser) checks it.
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parse(parser);
	}
}
