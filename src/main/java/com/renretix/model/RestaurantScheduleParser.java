package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads a RestaurantSchedule object from its from, to, id and day fields.
 */
public final class RestaurantScheduleParser {

	public static boolean parseField(RestaurantSchedule restaurantSchedule, String fieldName, f parser) throws IOException{	
		if ("from".equals(fieldName)) {
			// from and to are kept as raw strings; a JSON null gives null.
			restaurantSchedule.from = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f();
			return true; 
		} else if ("to".equals(fieldName)) { 
			restaurantSchedule.to = (parser.c() == JsonToken.VALUE_NULL) ? null : parser.f(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			restaurantSchedule.id = parser.l();
			return true; 
		} else if ("day".equals(fieldName)) {
			// day is read as a long and used later to order schedules.
			restaurantSchedule.day = parser.l();
			return true; 
		}
		return false;
	}
	
	public static RestaurantSchedule parse(f parser) throws IOException {
		RestaurantSchedule restaurantSchedule = new RestaurantSchedule();
		// A non-object value is skipped and null is returned, so the schedules list leaves it out.
		if (parser.c() != JsonToken.START_OBJECT) {
			parser.b();
			return null;
		}
		while (parser.a() != JsonToken.END_OBJECT) {
			String fieldName = parser.d();
			// Move onto the value, then skip its children after parseField to stay on field names.
			parser.a();
			parseField(restaurantSchedule, fieldName, parser);
			parser.b();
		}
		return restaurantSchedule;
	}
	
}
