package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class ValidateCoordinatesResultParser {

    public static ValidateCoordinatesResult parse(f parser) throws IOException {	
	    ValidateCoordinatesResult instance = new ValidateCoordinatesResult();	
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

    public static boolean parseField(ValidateCoordinatesResult instance, String fieldName, f parser) throws IOException {	
	    if ("result".equals(fieldName)) {	
		    // The "result" object is parsed by ValidateCoordinatesResultParser2 into zone.
		    instance.zone = ValidateCoordinatesResultParser2.parse(parser);
		    return true;	
	    }
	    return false;	
    }

    public static ValidateCoordinatesResult parseString(String jsonString) throws IOException {	
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        // Advances once onto the first token before parse runs.
        jsonParser.a();
	    return parse(jsonParser);	
    }
}
