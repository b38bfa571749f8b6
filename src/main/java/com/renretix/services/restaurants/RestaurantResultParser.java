package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.RestaurantParser;

import java.io.IOException;

public final class RestaurantResultParser {

    public static RestaurantResult parse(f parser) throws IOException {	
	    RestaurantResult instance = new RestaurantResult();	
	    // A non-object reply is skipped and gives null rather than an empty result.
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

    public static boolean parseField(RestaurantResult instance, String fieldName, f parser) throws IOException {	
	    if ("restaurant".equals(fieldName)) {	

		    // The nested object is handed whole to RestaurantParser, which may itself return null.
		    instance.restaurant = RestaurantParser.parse(parser);
		    return true;	
	    }
	    return false;	
    }

    public static RestaurantResult parseString(String jsonString) throws IOException {	
	    // Advances once onto the first token before parse runs.
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        jsonParser.a();
	    return parse(jsonParser);	
    }
}
