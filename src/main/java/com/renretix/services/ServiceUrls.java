/*
 * Static base addresses for the mobile API versions, Google's map web services and the image host,
 * with image folders derived from that host.
 */
package com.renretix.services;

public abstract class ServiceUrls<R extends ServiceResponse> {
	public static String apiV1Url = "https://mobile-api.delivery.example/mobile/v1/";
	public static String apiV2Url = "https://mobile-api.delivery.example/mobile/v2/";

	/**
	 * Base of Google's map web services (geocoder, static map).
	 */
	public static String mapsApiUrl = "https://maps.googleapis.com/maps/api/";

	public static String imageBaseUrl = "https://cdn.delivery.example/";

	/**
	 * Derived fields are computed once when the class is initialized, so reassigning imageBaseUrl
	 * later leaves them unchanged.
	 */
	public static String menuSectionsUrl = imageBaseUrl + "menu-sections/";

	public static String smallRestaurantImagesUrl = imageBaseUrl
			+ "restaurants/small/";

	public static String mediumRestaurantImagesUrl = imageBaseUrl
			+ "restaurants/medium/";

	public static String restaurantImagesUrl = imageBaseUrl
			+ "restaurants/";

	public static String paymentMethodsImagesUrl = imageBaseUrl
			+ "payment-methods/";
}
