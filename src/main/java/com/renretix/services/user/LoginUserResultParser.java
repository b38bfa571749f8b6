/*
 * Builds a LoginUserResult from a JSON object with the same member loop as the other parsers: a
 * non-object root yields null, and parseField copies names, code and token as text and hands one
 * nested member to UserParser.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.UserParser;

import java.io.IOException;

public final class LoginUserResultParser {
	public static LoginUserResult parse(JsonParser parser) throws IOException {

		// Start parsing the root value
		LoginUserResult result = new LoginUserResult();
		JsonParser jp = parser;
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}

		// continue parsing objects as long as we find tokens to parse
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String name = jp.getCurrentName();
			// Steps from the member name to its value before parseField reads it.
			jp.nextToken(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.skipChildren(); // Finished parsing the field value
		}

		return result;
	}

	public static boolean parseField(LoginUserResult result, String field,
			JsonParser jp) throws IOException {
		if ("firstName".equals(field)) {
			// A JSON null gives null; any other scalar is kept as its text.
			result.firstName = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
		} else if ("lastName".equals(field)) {
			result.lastName = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
		} else if ("code".equals(field)) {
			result.code = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
		} else if ("access_token".equals(field)) {
			// The token comes from the access_token member, not accessToken.
			result.accessToken = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
		} else if ("LoginUserResult".equals(field)) {
			// The User is read from the member named LoginUserResult.
			result.user = UserParser.parseUser(jp);
		} else {
			return false;
		}
		return true;
	}

	public static LoginUserResult parse(String json) throws IOException {
		final JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parse(parser);
	}
}
