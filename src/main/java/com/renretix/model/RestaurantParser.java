/*
 * Turns one JSON restaurant object into a Restaurant by looping over its fields: parse moves from
 * each field name to its value, parseField writes the matching package-private field, and
 * skipChildren then passes over any object or array value that was not consumed. Nested arrays are
 * handed element by element to ShippingParser.parseShipping, RestaurantScheduleParser and
 * PaymentMethodParser. Unknown keys make parseField return false and are otherwise ignored, so
 * extra keys in the JSON are passed over.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class RestaurantParser {

	public static boolean parseField(Restaurant restaurant, String fieldName, JsonParser parser) throws IOException{	
		if ("minDeliveryAmount".equals(fieldName)) { 
			// Jackson's number accessors convert between numeric types, so an integer 10 becomes
			// 10.0 here; numeric and boolean fields have no JSON-null check, unlike the text
			// fields.
			restaurant.minDeliveryAmount = parser.getDoubleValue(); 
			return true; 
		} else if ("deliveryTime".equals(fieldName)) { 
			// Text fields map JSON null to null and otherwise take getText, which also renders a
			// number or boolean as text.
			restaurant.deliveryTime = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("latitude".equals(fieldName)) {
			restaurant.latitude = parser.getDoubleValue(); 
			return true; 
		} else if ("discount".equals(fieldName)) { 
			// Boxed Integer, so an absent key leaves null while a present one always holds a
			// number.
			restaurant.discount = parser.getIntValue(); 
			return true; 
		} else if ("description".equals(fieldName)) { 
			restaurant.description = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("areas".equals(fieldName)) { 
			restaurant.areas = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("deliveryTimeMaxMinutes".equals(fieldName)) {
			restaurant.deliveryTimeMaxMinutes = parser.getIntValue();
			return true; 
		} else if ("deliveryType".equals(fieldName)) { 
			// Stored directly, so deliveryMode on the Restaurant is not updated; setDeliveryType
			// has to be called to derive it.
			restaurant.deliveryType = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("nextHour".equals(fieldName)) { 
			restaurant.nextHour = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("shippingAmountRanges".equals(fieldName)) {
			ArrayList<Shipping> tmp = null;
			// A non-array value leaves the list null rather than empty; within the array each
			// element is parsed in turn and nulls from non-object elements are dropped.
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				tmp = new ArrayList<Shipping>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					Shipping tmp_elem = ShippingParser.parseShipping(parser);
					if (tmp_elem != null)
						tmp.add(tmp_elem);
				}
			}
			restaurant.shippingAmountRanges = tmp;
			return true;
		} else if ("firstOrderDiscount".equals(fieldName)) {
			restaurant.firstOrderDiscount = parser.getDoubleValue();
			return true; 
		} else if ("logo".equals(fieldName)) { 
			restaurant.logo = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("shippingAmount".equals(fieldName)) { 
			 restaurant.shippingAmount = parser.getDoubleValue();
			 return true; 
		} else if ("rating".equals(fieldName)) { 
			restaurant.rating = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("commission".equals(fieldName)) { 
			restaurant.commission = parser.getDoubleValue(); 
			return true; 
		} else if ("schedules".equals(fieldName)) { 
			ArrayList<RestaurantSchedule> tmp = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				tmp = new ArrayList<RestaurantSchedule>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					// Each call ends on its element's END_OBJECT, so the next nextToken lands on
					// the following element or the closing bracket.
					RestaurantSchedule tmp_elem = RestaurantScheduleParser.parse(parser);
					if (tmp_elem != null)
						tmp.add(tmp_elem);
				}
			}
			restaurant.schedules = tmp;
			return true; 
		} else if ("id".equals(fieldName)) {
			restaurant.id = parser.getLongValue();
			return true; 
		} else if ("allCategories".equals(fieldName)) {
			restaurant.allCategories = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("topCategories".equals(fieldName)) {
			restaurant.topCategories = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("longitude".equals(fieldName)) {
			restaurant.longitude = parser.getDoubleValue();
			return true; 
		} else if ("maxShippingAmount".equals(fieldName)) {
			restaurant.maxShippingAmount = parser.getDoubleValue();
			return true; 
		} else if ("opened".equals(fieldName)) {
            // Read as an int; Jackson's int accessor truncates a fractional JSON number.
            restaurant.opened = parser.getIntValue();
            return true;
        } else if ("link".equals(fieldName)) { 
			restaurant.link = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("delivers".equals(fieldName)) {
			restaurant.delivers = parser.getBooleanValue();
			return true; 
		} else if ("phone".equals(fieldName)) { 
			restaurant.phone = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("name".equals(fieldName)) { 
			restaurant.name = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText(); 
			return true; 
		} else if ("paymentMethods".equals(fieldName)) {
			ArrayList<PaymentMethod> tmp = null;
			if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
				tmp = new ArrayList<PaymentMethod>();
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					// Each element becomes a PaymentMethod; a null from a non-object element is
					// not added.
					PaymentMethod tmp_elem = PaymentMethodParser.parse(parser);
					if (tmp_elem != null)
						tmp.add(tmp_elem);
				}
			}
			restaurant.paymentMethods = tmp;
			return true; 
		} else if ("validReviewsCount".equals(fieldName)) {
			restaurant.validReviewsCount = parser.getIntValue();
			return true; 
		} else if ("favoriteByUser".equals(fieldName)) {
			restaurant.favoriteByUser = parser.getBooleanValue();
			return true; 
		} else if ("mandatoryPaymentAmount".equals(fieldName)) {
			restaurant.mandatoryPaymentAmount = parser.getBooleanValue();
			return true; 
		} else if ("shippingAmountIsPercentage".equals(fieldName)) {
			// Assigning the primitive boolean boxes it, so once the key appears the field is
			// non-null.
			restaurant.shippingAmountIsPercentage = parser.getBooleanValue();
			return true; 
		} else if ("acceptsPreOrder".equals(fieldName)) {
			restaurant.acceptsPreOrder = parser.getBooleanValue(); 
			return true; 
		} 
		return false;
	}
	
	public static Restaurant parse(JsonParser parser) throws IOException {
		Restaurant restaurant = new Restaurant();
		if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
			// Non-object input returns null after skipChildren, which passes over an array so the
			// caller's next token is correct; OrderParser stores such a null as the order's
			// restaurant.
			parser.skipChildren();
			return null;
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = parser.getCurrentName();
			parser.nextToken();
			parseField(restaurant, fieldName, parser);
			// Nested values already consumed by a parseField branch leave the parser on their END
			// token, where skipChildren does nothing.
			parser.skipChildren();
		}
		return restaurant;
	}
	
}
