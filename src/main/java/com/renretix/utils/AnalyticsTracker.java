/*
 * Builds one JSONObject of properties per funnel event and passes it to Amplitude.logEvent under a
 * fixed event name. Every public track method starts from flowProperties, directly or through
 * restaurantProperties, then adds its own keys, so all events share the same base keys. Timing
 * keys come from start times stored in AppPreferences and are turned into whole seconds by
 * secondsSince. All writes go through put, which catches JSON errors so that a bad value drops one
 * key instead of the event.
 */
package com.renretix.utils;

import android.content.Context;

import com.amplitude.api.Amplitude;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the ordering funnel to Amplitude: each event carries the store's city and country and the
 * flow state that AppPreferences keeps for the current order (reset by resetFlowState), plus its
 * own details. Callers check that tracking is enabled first.
 */
public class AnalyticsTracker {

	/**
	 * Created on the first getInstance call; the tracker keeps no fields of its own, so every
	 * caller shares this one object.
	 */
	private static AnalyticsTracker instance;

	/**
	 * Synchronized so that two threads calling at the same moment cannot both see null and create
	 * two trackers.
	 */
	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	public void trackSearch(Order2 session, String search, Context context) {
		JSONObject properties = flowProperties(session, context);
		put(properties, "Search", search);
		Amplitude.logEvent("Search", properties);
	}

	public void trackAddressNotFound(Order2 session, String search, Context context) {
		JSONObject properties = flowProperties(session, context);
		put(properties, "Search", search);
		Amplitude.logEvent("Address Not Found", properties);
	}

	public void trackRegistration(Order2 session, String registerPage, Context context) {
		JSONObject properties = flowProperties(session, context);
		put(properties, "Register Page", registerPage);
		Amplitude.logEvent("Registration", properties);
	}

	/**
	 * Position and Arrival do not clash with any base key ("Last Arrival" is a separate key), so
	 * both values survive next to the flow state.
	 */
	public void trackRestaurantProfile(Order2 session, Context context, Restaurant restaurant, int position, String arrival) {
		JSONObject properties = restaurantProperties(session, context, restaurant);
		put(properties, "Position", position);
		put(properties, "Arrival", arrival);
		Amplitude.logEvent("Restaurant Profile", properties);
	}

	public void trackCartStarted(Order2 session, Context context, Restaurant restaurant, int position, String arrival) {
		JSONObject properties = restaurantProperties(session, context, restaurant);
		put(properties, "Position", position);
		put(properties, "Arrival", arrival);
		Amplitude.logEvent("Cart Started", properties);
	}

	public void trackCheckoutStart(Order2 session, Restaurant restaurant, Context context) {
		JSONObject properties = restaurantProperties(session, context, restaurant);
		// Gives -1 when no cart start time has been stored.
		put(properties, "Seconds Since Cart Started", secondsSince(AppPreferences.getMilisecondsCartStarted(context)));
		Amplitude.logEvent("Checkout Started", properties);
	}

	/**
	 * A null total removes the "Total" key, because JSONObject.put drops the mapping for null. A
	 * NaN or infinite total makes put throw; put catches that, so the key is missing but the event
	 * is still logged.
	 */
	public void trackPurchase(Order2 session, Restaurant restaurant, Context context, boolean hasDeliveryNote,
			boolean smsValidated, String paymentMethod, int failedAttempts, Double total, int products,
			int discount, boolean firstOrder) {
		JSONObject properties = restaurantProperties(session, context, restaurant);
		put(properties, "Delivery Note", hasDeliveryNote);
		put(properties, "SMS Validated", smsValidated);
		put(properties, "Payment Method", paymentMethod);
		put(properties, "Failed Attempts", failedAttempts);
		put(properties, "Total", total);
		put(properties, "Products", products);
		put(properties, "Discount", discount);
		put(properties, "First Order", firstOrder);
		put(properties, "Seconds Since Cart Started", secondsSince(AppPreferences.getMilisecondsCartStarted(context)));
		put(properties, "Seconds Since Checkout Started", secondsSince(AppPreferences.getMilisecondsCheckoutStarted(context)));
		Amplitude.logEvent("Purchase", properties);
	}

	/**
	 * With a null restaurant the event carries only the flow keys.
	 */
	private JSONObject restaurantProperties(Order2 session, Context context, Restaurant restaurant) {
		JSONObject properties = flowProperties(session, context);
		if (restaurant != null) {
			put(properties, "Restaurant", restaurant.getName());
			put(properties, "Restaurant Id", restaurant.getId());
		}
		return properties;
	}

	/**
	 * A null session or city leaves out both City and Country; a city without a country gives City
	 * only.
	 */
	private JSONObject flowProperties(Order2 session, Context context) {
		JSONObject properties = new JSONObject();
		if (session != null && session.getCity() != null) {
			put(properties, "City", session.getCity().getDisplayName());
			if (session.getCity().getCountry() != null) {
				put(properties, "Country", session.getCity().getCountry().getShortName());
			}
		}
		// The search mode is read from a static field, not from the stored preferences behind the
		// context.
		put(properties, "Search Mode", AppPreferences.searchMode);
		put(properties, "Search Flow", AppPreferences.getSearchFlow(context));
		put(properties, "Search Bar", AppPreferences.isSearchBar(context));
		put(properties, "Filtered Food", AppPreferences.isFilteredFood(context));
		put(properties, "Map Viewed", AppPreferences.isMapViewed(context));
		put(properties, "Profiles Viewed", AppPreferences.getProfilesViewed(context));
		put(properties, "Products Viewed", AppPreferences.getProductsViewed(context));
		put(properties, "Info Viewed", AppPreferences.isInfoViewed(context));
		put(properties, "Reviews Viewed", AppPreferences.isReviewsViewed(context));
		put(properties, "Last Arrival", AppPreferences.getArrival(context));
		return properties;
	}

	/**
	 * Seconds from a stored start time to now; -1 when no start time is stored (0).
	 */
	private static long secondsSince(long startMillis) {
		// Integer division cuts off fractions: a start 1,999 ms ago gives 1, and one 10,000 ms ago
		// gives 10.
		return startMillis == 0 ? -1 : (System.currentTimeMillis() - startMillis) / 1000;
	}

	private static void put(JSONObject properties, String name, Object value) {
		try {
			properties.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
