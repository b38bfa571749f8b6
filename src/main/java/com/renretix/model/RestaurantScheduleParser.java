/*
 * Reads one JSON object into a RestaurantSchedule: "day" and "id" as longs, "from" and "to" as
 * text with JSON null kept as null. RestaurantParser calls parse for each element of a "schedules"
 * array.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RestaurantScheduleParser {

	public static boolean parseField(RestaurantSchedule restaurantSchedule, String fieldName, JsonParser parser) throws IOException{	
		if ("from".equals(fieldName)) {
			restaurantSchedule.from = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
			return true; 
		} else if ("to".equals(fieldName)) { 
			restaurantSchedule.to = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			restaurantSchedule.id = parser.getLongValue();
			return true; 
		} else if ("day".equals(fieldName)) {
			// A missing "day" leaves null, which compareDays cannot unbox when schedules are
			// sorted.
			restaurantSchedule.day = parser.getLongValue();
			return true; 
		}
		return false;
	}
	
	public static RestaurantSchedule parse(JsonParser parser) throws IOException {
		RestaurantSchedule restaurantSchedule = new RestaurantSchedule();
		// Non-object elements yield null, which RestaurantParser leaves out of the schedule list.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(restaurantSchedule, fieldName, parser);
			parser.skipChildren();
		}
		return restaurantSchedule;
	}
	
}
