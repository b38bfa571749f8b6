/*
 * Fills an Order3 from a JSON object using the same field-by-field loop as the other parsers:
 * amounts become doubles, "restaurant" goes to RestaurantParser and each "details" element to
 * OrderDetailParser2. parseField returns true for a recognised key and false otherwise, but parse
 * ignores that result and skips any nested value left unread.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class OrderSummaryParser {

	public static boolean parseField(Order3 paymentMethod, String fieldName, JsonParser parser) throws IOException{	
		if ("totalAmount".equals(fieldName)) { 
			paymentMethod.totalAmount = parser.getDoubleValue(); 
			return true; 
		} else if ("id".equals(fieldName)) {
			// The first "id" branch reads the value as a long into id.
			paymentMethod.id = parser.getLongValue();
			return true; 
		} else if ("restaurant".equals(fieldName)) {
			paymentMethod.restaurant = RestaurantParser.parse(parser);
					return true; 
		} else if ("pickup".equals(fieldName)) { 
			paymentMethod.pickup = parser.getBooleanValue(); 
			return true; 
		} else if ("shippingAmount".equals(fieldName)) {
			paymentMethod.shippingAmount = parser.getDoubleValue();
			return true; 
		} else if ("details".equals(fieldName)) { 
			ArrayList<OrderDetail> tmp = null;
			// A non-array "details" value leaves orderDetails null rather than empty, and elements
			// that OrderDetailParser2 returns as null are left out.
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				tmp = new ArrayList<OrderDetail>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					OrderDetail tmp_elem = OrderDetailParser2.parse(parser);
					if (tmp_elem != null)
						tmp.add(tmp_elem);
				}
			}
			paymentMethod.orderDetails = tmp;
			return true; 
		} else if ("id".equals(fieldName)) {
			// never reached: "id" is already matched by the branch above
			paymentMethod.id = parser.getLongValue();
			return true; 
		} else if ("paymentAmount".equals(fieldName)) {
			paymentMethod.paymentAmount = parser.getDoubleValue();
			return true; 
		} 
		return false;
	}
	
	public static Order3 parse(JsonParser parser) throws IOException {
		Order3 orderSummary = new Order3();
		// A non-object value gives null, so a caller reading a list of summaries must expect nulls
		// or filter them as the array loops here do.
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(orderSummary, fieldName, parser);
			parser.skipChildren();
		}
		return orderSummary;
	}
	
}
