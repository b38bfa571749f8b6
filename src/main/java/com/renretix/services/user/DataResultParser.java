package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.Address;
import com.renretix.model.AddressParser;

import java.io.IOException;
import java.util.ArrayList;

public final class DataResultParser {
	/**
	 * Reads the address list under "data"; other keys are skipped.
	 */
	public static LocationsResponse parse(f parser) throws IOException {
		// Start parsing the root value
		LocationsResponse result = new LocationsResponse();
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
	
	public static boolean parseField(LocationsResponse result, String field, f jp)
			throws IOException {
		if ("data".equals(field)) {
			// data stays null when the value is not an array, so callers must tell a missing list
			// from an empty one.
			ArrayList<Address> list = null;
			if (i.START_ARRAY == jp.c()) {
				list = new ArrayList<Address>();
				while (jp.a() != i.END_ARRAY) {
					// Addresses the element parser returns as null are dropped, so the list may be
					// shorter than the JSON array.
					Address arrayElement = AddressParser.parseAddress(jp);
					if (arrayElement != null)
						list.add(arrayElement);
				}
			}
			result.data = list;
		} else {
			return false;
		}
		return true;
	}
	
	public static LocationsResponse parse(String json) throws IOException {
		final f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
