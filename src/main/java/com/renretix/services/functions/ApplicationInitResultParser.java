/*
 * Parses the appInit response into ApplicationInitResult, sending each top-level field to
 * parseInitField. Keys match case-sensitively: "LoginUserResult" and "LoginSystemResult" go to
 * UserParser and SystemLoginParser with the parser on the value's first token, and "countries" is
 * read one element at a time with CountryParser.
 */
package com.renretix.services.functions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Country;
import com.renretix.model.CountryParser;
import com.renretix.model.SystemLoginParser;
import com.renretix.model.UserParser;

import java.io.IOException;
import java.util.ArrayList;

public final class ApplicationInitResultParser {

	public static ApplicationInitResult parseInitJson(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		parser.nextToken();
		return parseInitResult(parser);
	}

	public static ApplicationInitResult parseInitResult(JsonParser parser) throws IOException {
		ApplicationInitResult instance = new ApplicationInitResult();

		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();

			parser.nextToken(); // move to value

			parseInitField(instance, fieldName, parser);
			// Skips an unhandled object or array value; after a handled value it acts only if that
			// field's parser left the current token on a start token.
			parser.skipChildren();
		}

		return instance;

	}

	public static boolean parseInitField(ApplicationInitResult c, String fieldName, JsonParser parser)
			throws IOException {
		if ("LoginUserResult".equals(fieldName)) {
			c.loginUserResult = UserParser.parseUser(parser);
		} else if ("LoginSystemResult".equals(fieldName)) {
			c.loginSystemResult = SystemLoginParser.parseSystemLogin(parser);
		}else if ("countries".equals(fieldName)) {
			// A "countries" value that is not an array, such as JSON null, sets countries to null,
			// and elements for which CountryParser returns null are dropped.
			ArrayList<Country> list = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				list = new ArrayList<Country>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					
					Country value = CountryParser.parse(parser);

					if (value != null) {
						list.add(value);
					}
				}
			}
			c.countries = list;
		} else {
			return false;
		}

		return true;
	}

}
