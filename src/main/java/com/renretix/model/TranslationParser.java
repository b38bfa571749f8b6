package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads a Translation object from its three JSON fields.
 */
public final class TranslationParser {

	public static boolean parseField(Translation translation, String fieldName, f parser) throws IOException{	
		if ("portugueseText".equals(fieldName)) { 
			// A JSON null gives null instead of text.
			translation.portugueseText = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			translation.id = parser.l();
			return true;
		} else if ("spanishText".equals(fieldName)) { 
			translation.spanishText = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f(); 
			return true; 
		} 
		return false;
	}
	
	public static Translation parse(f parser) throws IOException {
		Translation translation = new Translation();
		// A non-object value is skipped and null is returned.
		if (parser.c() != JsonToken.START_OBJECT) {
			parser.b();
			return null;
		}
		while (parser.a() != JsonToken.END_OBJECT) {
			String fieldName = parser.d();
			// Advance to the value, parse it, then skip any nested children.
			parser.a();
			parseField(translation, fieldName, parser);
			parser.b();
		}
		return translation;
	}
	
}
