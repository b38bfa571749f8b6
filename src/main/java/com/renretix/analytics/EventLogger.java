/*
 * Builds one text line describing the current order context and passes it to d.a together with the
 * constant 1 and the event name. A null order passes only the event name with an empty message.
 * Each missing part is replaced by a placeholder such as noCity or noCart, so every message keeps
 * the same labelled sections.
 */
package com.renretix.analytics;

import com.b.a.d;
import com.renretix.model.Order2;
import com.renretix.model.MenuProduct;
import com.renretix.model.Restaurant;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Pair;

public class EventLogger {

    public static void logEvent(String event, Order2 order, Restaurant restaurant, Pair<String, String> coordinates) {

        if (order != null) {
            String city = "noCity";
            if (order.getCity() != null && order.getCity().getDisplayName() != null) {
                city = order.getCity().getDisplayName();
            }

            String user = "noUser";
            if (order.getEmail() != null) {
                // The e-mail is reported under the "User" label.
                user = order.getEmail();
            }

            String cart = "noCart";
            if (order.getCart() != null) {
                StringBuilder cartName = new StringBuilder();
                // Each product name gets a leading space, so Pizza and Soda give " Pizza Soda"; a
                // cart with no products gives an empty string, not noCart.
                for (MenuProduct menuProduct : order.getCart().getProducts()) {
                    cartName.append(" ").append(menuProduct.getName());
                }
                cart = cartName.toString();
            }

            String currentRestaurant = "noRestaurant";
            if (restaurant != null) {
                currentRestaurant = restaurant.getName();
            }

            String myAddress = "homeAddressNotSet";
            if (order.getSearchAddress() != null) {
                myAddress = order.getSearchAddress().toString();
            }

            String myCoordinates = "noCoordinates";
            if (coordinates != null) {
                String myLatitude = "Lat: " + coordinates.getFirst();
                String myLongitude = "Lon: " + coordinates.getSecond();

                myCoordinates = myLatitude + " , " + myLongitude;
            }

            String street = "";
            // The delivery street is read only in street search mode.
            if (AppPreferences.searchMode.equals("Search By Street")) {
                street = order.getDeliveryStreet().toString();
            }

            // An empty street, from another search mode or a street with empty text, selects the
            // message without the Street part; otherwise the street follows the search mode inside
            // the same parentheses.
            if (street.equals("")) {
                d.a(1, event, " , Ciudad: (" + city + ") , User: (" + user + ") , Restaurant: (" + currentRestaurant + ") , Cart: (" + cart + "), SearchMode (" + AppPreferences.searchMode +
                        "), Home Address: (" + myAddress + "), Coordinates: (" + myCoordinates + ")");
            } else {
                d.a(1, event, " , Ciudad: (" + city + ") , User: (" + user + ") , Restaurant: (" + currentRestaurant + ") , Cart: (" + cart + "), SearchMode (" + AppPreferences.searchMode + " ->Street: " + street +
                        "), Home Address: (" + myAddress + "), Coordinates: (" + myCoordinates + ")");
            }
        } else {
            d.a(1, event, "");
        }
    }

}
