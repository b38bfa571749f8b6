package com.renretix.services.g;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fills an AddressComponent from a JSON object with the keys "types", "long_name" and
 * "short_name".
 */
public final class AddressComponentParser {
	public static AddressComponent parse(com.c.a.a.f p) throws IOException {
		AddressComponent instance = new AddressComponent();
		
		// A value that is not an object yields null instead of an instance, so list callers can
		// drop it.
		if (p.c() != com.c.a.a.i.START_OBJECT) {
			p.b();
			return null;
		}

		// Each iteration handles one key/value pair until the object closes; the key is read
		// before the value token.
		while (p.a() != com.c.a.a.i.END_OBJECT) {
			String fieldName = p.d();
			p.a();
			// The boolean result is ignored, so unknown keys are skipped without error.
			parseField(instance, fieldName, p);
			p.b();
		}
		return instance;
	}
	public static boolean parseField(AddressComponent instance, String fieldName, com.c.a.a.f p) throws IOException {
		if ("types".equals(fieldName)) {
			// Stays null unless the value is an array, which replaces the field's default empty
			// list with null.
			ArrayList<String> collection1 = null;
			if (p.c() == com.c.a.a.i.START_ARRAY) {
				collection1 = new ArrayList<String>();
				while (p.a() != com.c.a.a.i.END_ARRAY) {
					// Null entries in the array are dropped rather than stored.
					String item1 = p.c() == com.c.a.a.i.VALUE_NULL ? null : p.f();
					if (item1 != null)
						collection1.add(item1);
				}
			}
			instance.types = collection1;
			return true;
		}
		if ("short_name".equals(fieldName)) {
			instance.shortName = (p.c() == com.c.a.a.i.VALUE_NULL ? null : p.f());
			return true;
		}
		if ("long_name".equals(fieldName)) {
			instance.longName = p.c() == com.c.a.a.i.VALUE_NULL ? null : p.f();
			return true;
		}
		return false;
	}
}
