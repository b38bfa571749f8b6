package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.UserParser;

import java.io.IOException;

public final class LoginUserResultParser {
	/**
	 * Returns null for a non-object root; unknown keys are skipped.
	 */
	public static LoginUserResult parse(f parser) throws IOException {

		// Start parsing the root value
		LoginUserResult result = new LoginUserResult();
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

	public static boolean parseField(LoginUserResult result, String field,
			f jp) throws IOException {
		if ("firstName".equals(field)) {
			result.firstName = i.VALUE_NULL != jp.c() ? jp.f() : null;
		} else if ("lastName".equals(field)) {
			result.lastName = i.VALUE_NULL != jp.c() ? jp.f() : null;
		} else if ("code".equals(field)) {
			result.code = i.VALUE_NULL != jp.c() ? jp.f() : null;
		} else if ("access_token".equals(field)) {
			result.accessToken = i.VALUE_NULL != jp.c() ? jp.f() : null;
		} else if ("LoginUserResult".equals(field)) {
			// The user object sits under a key named like the class, not "user".
			result.user = UserParser.parseUser(jp);
		} else {
			return false;
		}
		return true;
	}

	public static LoginUserResult parse(String json) throws IOException {
		final f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
