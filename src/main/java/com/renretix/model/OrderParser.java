/*
 * Builds an Order from a JSON object whose current token is START_OBJECT, walking each field name,
 * stepping to its value and handing both to parseField. A nested "restaurant" object goes to
 * RestaurantParser and each "details" element to OrderDetailParser, while values under unknown
 * keys are skipped. Every branch must leave the parser on the value's last token so that the
 * skipChildren call after it does nothing extra.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class OrderParser {

	public static boolean parseField(Order order, String fieldName, JsonParser parser) throws IOException{	
		if ("registeredDate".equals(fieldName)) {
			// Text fields turn a JSON null into null and otherwise take getText, so a number is
			// kept in its text form; numeric and boolean fields have no null check and expect a
			// matching JSON value.
			order.registeredDate = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
			return true; 
		} else if ("restaurant".equals(fieldName)) {
			order.restaurant = RestaurantParser.parse(parser);
					return true; 
		} else if ("details".equals(fieldName)) { 
			ArrayList<NamedValue> tmp = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				tmp = new ArrayList<NamedValue>();
				// Reads elements until the closing bracket; each OrderDetailParser.parse call ends
				// on its element's last token, and nulls from non-object elements are dropped, so
				// [ {...}, 5 ] gives a one-element list.
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					NamedValue tmp_elem = OrderDetailParser.parse(parser);
					if (tmp_elem != null)
						tmp.add(tmp_elem);
				}
			}
			order.details = tmp;
			return true; 
		} else if ("opened".equals(fieldName)) {
			order.opened = parser.getIntValue();
			return true; 
		} else if ("restaurantId".equals(fieldName)) {
			order.restaurantId = parser.getLongValue();
			return true; 
		} else if ("reviewRating".equals(fieldName)) {
			order.reviewRating = parser.getIntValue();
			return true; 
		} else if ("restaurantDiscount".equals(fieldName)) {
			order.restaurantDiscount = parser.getLongValue();
			return true; 
		} else if ("restaurantName".equals(fieldName)) {
			order.restaurantName = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("reviewDate".equals(fieldName)) {
			order.reviewDate = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
			return true; 
		} else if ("reviewMessage".equals(fieldName)) {
			order.reviewMessage = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			order.id = parser.getLongValue();
			return true; 
		} else if ("nextHour".equals(fieldName)) {
			order.nextHour = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("acceptsReview".equals(fieldName)) {
			order.acceptsReview = parser.getBooleanValue();
			return true; 
		} 
		return false;
	}
	
	public static Order parse(JsonParser parser) throws IOException {
		Order order = new Order();
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(order, fieldName, parser);
			parser.skipChildren();
		}
		return order;
	}
	
}
