package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecoveryPasswordResultParser {
	/**
	 * A non-object root gives null; all keys of an object are skipped.
	 */
	public static RecoveryPasswordResult parse(JsonParser parser) throws IOException {
		// Start parsing the root value
		RecoveryPasswordResult result = new RecoveryPasswordResult();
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

	public static boolean parseField(RecoveryPasswordResult result, String field,
			JsonParser jp) throws IOException {
		// No fields are mapped, so every key is reported unknown.
		return false;
	}

	public static RecoveryPasswordResult parse(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parse(parser);
	}
}
