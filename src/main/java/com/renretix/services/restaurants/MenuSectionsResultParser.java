package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.MenuSection;
import com.renretix.model.MenuSectionParser;

import java.io.IOException;
import java.util.ArrayList;

public final class MenuSectionsResultParser {

    public static MenuSectionsResult parse(f parser) throws IOException {	
	    MenuSectionsResult instance = new MenuSectionsResult();	
	    // A non-object reply is skipped and yields null instead of an empty result.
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

    public static boolean parseField(MenuSectionsResult instance, String fieldName, f parser) throws IOException {	
	    if ("sections".equals(fieldName)) {	

	    	ArrayList<MenuSection> data = null;
	    	// A "sections" value that is not an array sets sections to null; null items are
	    	// skipped.
	    	if (parser.c() == i.START_ARRAY) {	
			    data = new ArrayList<MenuSection>();
			    MenuSection item = null;
			    while (parser.a() != i.END_ARRAY) {
			    	item = MenuSectionParser.parse(parser);
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	instance.sections = data;

	    	return true;
	    }
	    return false;	
    }

    public static MenuSectionsResult parseString(String jsonString) throws IOException {	
	    // Advances onto the first token before parse looks for the opening brace.
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        jsonParser.a();
	    return parse(jsonParser);	
    }
}
