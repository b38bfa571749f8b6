package com.renretix.services.restaurants;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.Review;
import com.renretix.model.ReviewParser;

import java.io.IOException;
import java.util.ArrayList;

public final class ReviewsResultParser {

    public static ReviewsResult parse(f parser) throws IOException {	
	    ReviewsResult instance = new ReviewsResult();	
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

    public static boolean parseField(ReviewsResult instance, String fieldName, f parser) throws IOException {	
	    if ("data".equals(fieldName)) {	

	    	ArrayList<Review> data = null;
	    	// A "data" value that is not an array leaves reviews null; null items are dropped.
	    	if (parser.c() == i.START_ARRAY) {	
			    data = new ArrayList<Review>();
			    Review item = null;
			    while (parser.a() != i.END_ARRAY) {
			    	item = ReviewParser.parseReview(parser);
			    	if (null != item)
				        data.add(item);
			    }	
			}
	    	instance.reviews = data;

	    	
	    	return true;	
	    }
	    return false;	
    }

    public static ReviewsResult parseString(String jsonString) throws IOException {	
	    // Advances once onto the first token before parse runs.
	    f jsonParser = com.d.a.a.a_2.a.a(jsonString);
        jsonParser.a();
	    return parse(jsonParser);	
    }
}
