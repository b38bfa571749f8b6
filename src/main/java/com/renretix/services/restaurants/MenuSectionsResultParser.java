/*
 * Builds a MenuSectionsResult with Jackson's streaming parser. parse walks the top-level object,
 * parseField turns its "sections" array into MenuSection items, and parseString first moves a new
 * parser onto the string's first token.
 */
package com.renretix.services.restaurants;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.MenuSection;
import com.renretix.model.MenuSectionParser;

import java.io.IOException;
import java.util.ArrayList;

public final class MenuSectionsResultParser {

    public static MenuSectionsResult parse(JsonParser parser) throws IOException {	
	    MenuSectionsResult instance = new MenuSectionsResult();	
	    // Any current token other than an opening brace is skipped, and null is returned.
	    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {	
		    parser.skipChildren();	
		    return null;	
	    }
	    while (parser.nextToken() != JsonToken.END_OBJECT) {	
		    String fieldName = parser.getCurrentName();
		    parser.nextToken();	
		    parseField(instance, fieldName, parser);
		    // Skips nested values a field left unread; after "sections" the parser sits on the
		    // closing bracket, where this does nothing.
		    parser.skipChildren();
	    }
	    return instance;	
    }

    public static boolean parseField(MenuSectionsResult instance, String fieldName, JsonParser parser) throws IOException {	
	    if ("sections".equals(fieldName)) {	

	    	ArrayList<MenuSection> data = null;
	    	if (parser.getCurrentToken() == JsonToken.START_ARRAY) {	
			    data = new ArrayList<MenuSection>();
			    MenuSection item = null;
			    while (parser.nextToken() != JsonToken.END_ARRAY) {
			    	item = MenuSectionParser.parse(parser);
			    	// Elements for which MenuSectionParser returns null are left out.
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	// A non-array value stores null instead of the default empty list.
	    	instance.sections = data;

	    	return true;
	    }
	    return false;	
    }

    public static MenuSectionsResult parseString(String jsonString) throws IOException {	
	    JsonParser jsonParser = new JsonFactory().createParser(jsonString);
        jsonParser.nextToken();
	    return parse(jsonParser);	
    }
}
