package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class UserDiscountResultParser {

    public static UserDiscountResult parse(f parser) throws IOException {	
	    UserDiscountResult instance = new UserDiscountResult();	
	    // A non-object reply is skipped and returns null, so callers must check before reading the
	    // discount.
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

    public static boolean parseField(UserDiscountResult instance, String fieldName, f parser) throws IOException {	
	    if ("discount".equals(fieldName)) {	
		    // Reads the value as a double; other fields are skipped by parse.
		    instance.discount = parser.m();	
		    return true;	
	    }
	    return false;	
    }

    public static UserDiscountResult parseString(String jsonString) throws IOException {	
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        // Advances onto the first token before parse expects an object start.
        jsonParser.a();
	    return parse(jsonParser);	
    }
}
