/*
 * Builds a ProductOptionsResult with Jackson's streaming parser. parse walks the top-level object,
 * parseField turns its "data" array into MenuProductOption items, and parseString first moves a
 * new parser onto the string's first token.
 */
package com.renretix.services.options;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.MenuProductOption;
import com.renretix.model.MenuProductOptionParser;

import java.io.IOException;
import java.util.ArrayList;

public final class ProductOptionsResultParser {

    public static ProductOptionsResult parse(JsonParser parser) throws IOException {	
	    ProductOptionsResult instance = new ProductOptionsResult();	
	    // Any current token other than an opening brace is skipped, and null is returned.
	    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {	
		    parser.skipChildren();	
		    return null;	
	    }
	    while (parser.nextToken() != JsonToken.END_OBJECT) {	
		    String fieldName = parser.getCurrentName();
		    parser.nextToken();	
		    parseField(instance, fieldName, parser);
		    // Skips nested values left unread; after the "data" array the parser sits on its
		    // closing bracket, where this does nothing.
		    parser.skipChildren();
	    }
	    return instance;	
    }

    public static boolean parseField(ProductOptionsResult instance, String fieldName, JsonParser parser) throws IOException {	
	    if ("data".equals(fieldName)) {	

	    	ArrayList<MenuProductOption> data = null;
	    	if (parser.getCurrentToken() == JsonToken.START_ARRAY) {	
			    data = new ArrayList<MenuProductOption>();
			    MenuProductOption item = null;
			    while (parser.nextToken() != JsonToken.END_ARRAY) {
			    	item = MenuProductOptionParser.parse(parser);
			    	// Elements for which the element parser returns null are dropped.
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	// A non-array "data", such as null, stores null rather than an empty list.
	    	instance.productOptions = data;

	    	return true;
	    }
	    return false;	
    }

    public static ProductOptionsResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
