package com.renretix.services.g;

import java.io.IOException;
import java.util.ArrayList;

public final class GeocodeResultParser {
	/**
	 * Returns null when the current token is not an object; unknown keys are ignored.
	 */
	public static GeocodeResult parse(com.c.a.a.f p) throws IOException {
		GeocodeResult instance = new GeocodeResult();
		
		if (p.c() != com.c.a.a.i.START_OBJECT) {
			p.b();
			return null;
		}

		while (p.a() != com.c.a.a.i.END_OBJECT) {
			String fieldName = p.d();
			p.a();
			parseField(instance, fieldName, p);
			p.b();
		}
		return instance;
	}
	/**
	 * Advances once before parse, because parse expects to be positioned on the opening object
	 * token.
	 */
	public static GeocodeResult parseFromString(String jsonText)
			throws IOException {
		com.c.a.a.f p = com.d.a.a.a_2.a.a(jsonText);
		p.a();
		GeocodeResult instance = parse(p);
		return instance;
	}
	public static boolean parseField(GeocodeResult instance, String fieldName,
			com.c.a.a.f p) throws IOException {
		if ("results".equals(fieldName)) {
			ArrayList<GeocodeResultItem> collection1 = null;
			// A non-array "results" value sets the list to null, and the tasks then fail calling
			// isEmpty on it.
			if (p.c() == com.c.a.a.i.START_ARRAY) {
				collection1 = new ArrayList<GeocodeResultItem>();
				while (p.a() != com.c.a.a.i.END_ARRAY) {
					// Items that are not objects are skipped.
					GeocodeResultItem item1 = GeocodeResultItemParser.parse(p);
					if (item1 != null)
						collection1.add(item1);
				}
			}
			instance.results = collection1;
			return true;
		}
		if ("status".equals(fieldName)) {
			instance.status = p.c() == com.c.a.a.i.VALUE_NULL ? null : p.f();
			return true;
		}
		return false;
	}
}
