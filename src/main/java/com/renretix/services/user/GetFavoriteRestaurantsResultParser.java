/*
 * Parses the favorites response with Jackson's streaming parser. parse walks the root object's
 * fields; parseField handles only the data field and hands each of its array elements to
 * RestaurantParser, while every other field is skipped by skipChildren.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class GetFavoriteRestaurantsResultParser {

    public static GetFavoriteRestaurantsResult parse(JsonParser p) throws IOException {
        GetFavoriteRestaurantsResult instance = new GetFavoriteRestaurantsResult();

        // A root that is not an object is skipped whole and the result is null.
        if (p.getCurrentToken() != JsonToken.START_OBJECT) {
            p.skipChildren();
            instance = null;
        } else {
            while(p.nextToken() != JsonToken.END_OBJECT) {

                String field = p.getCurrentName();

                p.nextToken();
                parseField(instance, field, p);
                p.skipChildren();

            }
        }

        return instance;

    }

    public static boolean parseField(GetFavoriteRestaurantsResult instance, String field, JsonParser p) throws IOException {
        if ("data".equals(field)) {

            ArrayList<com.renretix.model.Restaurant> restaurants = null;
            // A data value that is not an array sets restaurants to null, replacing the empty list
            // the result starts with.
            if (p.getCurrentToken() == JsonToken.START_ARRAY) {
                restaurants = new ArrayList<com.renretix.model.Restaurant>();
                // Each iteration leaves the parser on an element's first token for
                // RestaurantParser; elements that parse to null are dropped, so the list can be
                // shorter than the array.
                while (p.nextToken() != JsonToken.END_ARRAY) {

                    com.renretix.model.Restaurant r = com.renretix.model.RestaurantParser.parse(p);
                    if (r != null) {
                        restaurants.add(r);
                    }
                }
            }
            instance.restaurants = restaurants;
            return true;
        }

        return false;
    }

    public static GetFavoriteRestaurantsResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
