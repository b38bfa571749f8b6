package com.renretix.services.messages;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

/**
 * this class contains the static methods to parse the JSON return by an endpoint to a model instance
 * 
 */
public  final class ContactMessageParser {

	/** Parse the JSON tokens to a ContactMessageResult object
	 * @param jp
	 * @return result, can be null, needs to be checked
	 * @throws IOException */
	public static ContactMessageResult parse(f jp) throws IOException {
		ContactMessageResult result = new ContactMessageResult();		
		if (jp.c() != i.START_OBJECT) { 
			jp.b(); 
			return null;
		}
		// Every field is read and skipped, so only the shape of the object is checked.
		while (jp.a() != i.END_OBJECT) {
			String field = jp.d();
			jp.a(); // move to value, or START_OBJECT/START_ARRAY
			parseField(result, field, jp);
			jp.b(); // to skip rest of child tokens if any
		}
		return result;
	}

	/**
	 * Ignores all fields and always returns false.
	 */
	public static boolean parseField(ContactMessageResult result, String field, f jp) throws IOException {
		boolean bln = false;
		return bln;
	}

	/** Parse the JSON string to an result model object
	 * @param input
	 * @return result, can be null, needs to be checked
	 * @throws IOException */
	public static ContactMessageResult parseText(String input) throws IOException {
		// Creates the token parser and moves it to the first token before parse.
		f jp = com.d.a.a.a_2.a.a(input);
		jp.a();
		return parse(jp);
	}
}
