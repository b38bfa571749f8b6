package com.renretix.services.logs;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class LogResultParser {

    /**
     * Returns null when the current token is not an object start; after skipping that value it
     * leaves callers a null result instead of an empty one.
     */
    public static LogResult parse(f parser) throws IOException {	
	    LogResult instance = new LogResult();	
	    if (parser.c() != i.START_OBJECT) {	
		    parser.b();	
		    return null;	
	    }
	    // Each pass reads a field name, steps onto its value, lets parseField consume it, then
	    // skips whatever remains so unknown fields are passed over.
	    while (parser.a() != i.END_OBJECT) {	
		    String fieldName = parser.d();
		    parser.a();	
		    parseField(instance, fieldName, parser);
		    parser.b();
	    }
	    return instance;	
    }

    public static boolean parseField(LogResult instance, String fieldName, f parser) throws IOException {	
    	if ("status".equals(fieldName)) {
		    // A JSON null gives a null status; any other value is read as text.
		    instance.status = parser.c() == i.VALUE_NULL ? null : parser.f();
		    return true;	
	    }
	    return false;	
    }

    public static LogResult parseString(String jsonString) throws IOException {	
	    // The string parser starts before the first token, so it is advanced once to reach the
	    // opening brace that parse expects.
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        jsonParser.a();
	    return parse(jsonParser);	
    }
}
