package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import com.renretix.model.Address;
import com.renretix.model.AddressParser;

import java.io.IOException;
import java.util.ArrayList;

public final class ExtraInfoResultParser {
	/**
	 * Returns null for a non-object root; keys it does not know are skipped.
	 */
	public static ExtraInfoResult parse(f parser) throws IOException {
		// Start parsing the root value
		ExtraInfoResult result = new ExtraInfoResult();
		f jp = parser;
		if (jp.c() != i.START_OBJECT) {
			jp.b();
			return null;
		}

		while (jp.a() != i.END_OBJECT) {
			String name = jp.d();
			jp.a(); // Get the start of the field's value
			parseField(result, name, jp);
			jp.b(); // Finished parsing the field value
		}

		return result;
	}

	public static boolean parseField(ExtraInfoResult result, String field, f jp)
			throws IOException {
		if ("ordersCount".equals(field)) {
			// Read as ints; a value out of int range is up to the parser.
			result.ordersCount = jp.k();
		} else if ("addressesCount".equals(field)) {
			result.addressesCount = jp.k();
		} else if ("emailModificationAvailable".equals(field)) {
			result.emailModificationAvailable = jp.n();
		} else if ("favoritesCount".equals(field)) {
			result.favoritesCount = jp.k();
		} else if ("addresses".equals(field)) {
			ArrayList<Address> list = null;
			if (i.START_ARRAY == jp.c()) {
				list = new ArrayList<Address>();
				while (jp.a() != i.END_ARRAY) {
					Address arrayElement = AddressParser.parseAddress(jp);
					if (arrayElement != null)
						list.add(arrayElement);
				}
			}
			result.addresses = list;
		} else {
			return false;
		}
		return true;
	}
	
	public static ExtraInfoResult parse(String json) throws IOException {
		f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parse(parser);
	}
}
