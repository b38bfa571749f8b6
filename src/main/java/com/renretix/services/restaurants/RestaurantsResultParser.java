package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.Restaurant;
import com.renretix.model.RestaurantParser;

import java.io.IOException;
import java.util.ArrayList;

public final class RestaurantsResultParser {

    public static RestaurantsResult parse(f parser) throws IOException {
	    RestaurantsResult instance = new RestaurantsResult();
	    // A non-object reply is skipped and yields null rather than an empty result.
	    if (parser.c() != i.START_OBJECT) {
		    parser.b();
		    return null;
	    }
	    while (parser.a() != i.END_OBJECT) {
		    String fieldName = parser.d();
		    parser.a();
		    parseField(instance, fieldName, parser);
		    parser.b();
	    }
	    return instance;
    }

    public static boolean parseField(RestaurantsResult instance, String fieldName, f parser) throws IOException {
	    if ("data".equals(fieldName)) {
	    	ArrayList<Restaurant> data = null;
	    	// A "data" value that is not an array sets restaurants to null; null items are
	    	// dropped.
	    	if (parser.c() == i.START_ARRAY) {	
			    data = new ArrayList<Restaurant>();
			    Restaurant item = null;
			    while (parser.a() != i.END_ARRAY) {
			    	item = RestaurantParser.parse(parser);
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	instance.restaurants = data;

	    	return true;
	    }
	    return false;
    }

    public static RestaurantsResult parseString(String jsonString) throws IOException {
	    // Advances onto the first token before parse looks for the opening brace.
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        jsonParser.a();
	    return parse(jsonParser);
    }
}
