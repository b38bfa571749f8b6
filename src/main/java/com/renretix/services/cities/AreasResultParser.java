package com.renretix.services.cities;

import com.c.a.a.f;
import com.c.a.a.i;
import com.renretix.model.Area;
import com.renretix.model.NamedItemParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * this class contains the static methods to parse the JSON return by an endpoint to a model instance
 * 
 */
public  final class AreasResultParser {

	/** Parse the JSON tokens to a GetAreasByCityIdResult object
	 * @param jp
	 * @return result, can be null, needs to be checked
	 * @throws IOException */
	public static GetAreasByCityIdResult parse(f jp) throws IOException {
		GetAreasByCityIdResult result = new GetAreasByCityIdResult();		
		// The parser must be positioned on the first token; anything that is not an object is
		// skipped, and null is returned.
		if (jp.c() != i.START_OBJECT) { 
			jp.b(); 
			return null;
		}
		while (jp.a() != i.END_OBJECT) {
			String field = jp.d();
			jp.a(); // move to value, or START_OBJECT/START_ARRAY
			parseField(result, field, jp);
			// Skips any nested structure that parseField did not consume, so the loop resumes at
			// the next field name.
			jp.b(); // to skip rest of child tokens if any
		}
		return result;
	}

	public static boolean parseField(GetAreasByCityIdResult result, String field, f jp) throws IOException {
		boolean bln = false;
		// Only "data" is read. A non-array value leaves areas null, and filterAreas would then
		// throw.
		if ("data".equals(field)) {
			bln = true;
			ArrayList<Area> areaList = null;
			if (jp.c() == i.START_ARRAY) {
				areaList = new ArrayList<Area>();
				// Null items from NamedItemParser are dropped.
				while (jp.a() != i.END_ARRAY) {
					Area area = NamedItemParser.parse(jp);
					if (area != null)
						areaList.add(area);
				}
			}
			result.areas = areaList;
		}		
		return bln;
	}

	/** Parse the JSON string to a GetAreasByCityIdResult object
	 * @param input
	 * @return result, can be null, needs to be checked
	 * @throws IOException */
	public static GetAreasByCityIdResult parseText(String input) throws IOException {
		f jp = com.d.a.a.a_2.a.a(input);
		// Advances to the first token before parse, which expects to be positioned on it.
		jp.a();
		return parse(jp);
	}
}
