package com.renretix.services.functions;

import com.renretix.model.Address;
import com.renretix.model.AddressParser;

import java.io.IOException;
import java.util.ArrayList;

public final class GetCoordinatesResultParser {

	public static GetCoordinatesResult parseCoordinatesJson(String json) throws IOException {
		com.c.a.a.f parser = com.d.a.a.a_2.a.a(json);
		parser.a();
		return parseCoordinatesResult(parser);
	}

	public static GetCoordinatesResult parseCoordinatesResult(com.c.a.a.f parser) throws IOException {
		GetCoordinatesResult instance = new GetCoordinatesResult();

		// A non-object root yields null.
		if (parser.c() != com.c.a.a.i.START_OBJECT) {
			parser.b();
			return null;
		}

		while (parser.a() != com.c.a.a.i.END_OBJECT) {
			String fieldName = parser.d();

			parser.a(); // move to value

			parseCoordinatesField(instance, fieldName, parser);
			parser.b();
		}

		return instance;

	}

	public static boolean parseCoordinatesField(GetCoordinatesResult c, String fieldName, com.c.a.a.f parser)
			throws IOException {
		// Only "addresses" is read; anything that is not an array stores null, which the task
		// would then iterate over.
		if ("addresses".equals(fieldName)) {
			ArrayList<Address> list = null;
			if (parser.c() == com.c.a.a.i.START_ARRAY) {
				list = new ArrayList<Address>();
				while (parser.a() != com.c.a.a.i.END_ARRAY) {
					Address value = AddressParser.parseAddress(parser);

					if (value != null) {
						list.add(value);
					}
				}
			}
			c.addresses = list;
		} else {
			return false;
		}

		return true;
	}

}
