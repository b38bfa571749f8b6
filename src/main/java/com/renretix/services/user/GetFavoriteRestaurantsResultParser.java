package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;
import java.util.ArrayList;

public final class GetFavoriteRestaurantsResultParser {

    public static GetFavoriteRestaurantsResult parse(f p) throws IOException {
        GetFavoriteRestaurantsResult instance = new GetFavoriteRestaurantsResult();

        // Returns null when the response does not start with START_OBJECT.
        if (p.c() != i.START_OBJECT) {
            p.b();
            instance = null;
        } else {
            while(p.a() != i.END_OBJECT) {

                String field = p.d();

                p.a();
                parseField(instance, field, p);
                p.b();

            }
        }

        return instance;

    }

    public static boolean parseField(GetFavoriteRestaurantsResult instance, String field, f p) throws IOException {
        // Restaurants are read from "data"; a non-array value leaves the list null.
        if ("data".equals(field)) {

            ArrayList<com.renretix.model.Restaurant> restaurants = null;
            if (p.c() == i.START_ARRAY) {
                restaurants = new ArrayList<com.renretix.model.Restaurant>();
                while (p.a() != i.END_ARRAY) {

                    com.renretix.model.Restaurant r = com.renretix.model.RestaurantParser.parse(p);
                    // Entries that RestaurantParser returns as null are skipped.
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
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
