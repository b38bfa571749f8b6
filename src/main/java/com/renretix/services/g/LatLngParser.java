package com.renretix.services.g;

import java.io.IOException;

/**
 * Reads {"lat":..,"lng":..}. Returns null for non-object input and ignores other keys.
 */
public final class LatLngParser {
	public static LatLng2 parse(com.c.a.a.f p) throws IOException {
		LatLng2 instance = new LatLng2();
		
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
	public static boolean parseField(LatLng2 instance, String fieldName,
			com.c.a.a.f p) throws IOException {
		if ("lat".equals(fieldName)) {
			instance.lat = p.m();
			return true;
		}
		if ("lng".equals(fieldName)) {
			instance.lng = p.m();
			return true;
		}
		return false;
	}
}
