package com.renretix.services.cities;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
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
	public static GetAreasByCityIdResult parse(JsonParser jp) throws IOException {
		GetAreasByCityIdResult result = new GetAreasByCityIdResult();		
		// The parser must be positioned on the first token; anything that is not an object is
		// skipped, and null is returned.
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) { 
			jp.skipChildren(); 
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String field = jp.getCurrentName();
			jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
			parseField(result, field, jp);
			// Skips any nested structure that parseField did not consume, so the loop resumes at
			// the next field name.
			jp.skipChildren(); // to skip rest of child tokens if any
		}
		return result;
	}

	public static boolean parseField(GetAreasByCityIdResult result, String field, JsonParser jp) throws IOException {
		boolean bln = false;
		// Only "data" is read. A non-array value leaves areas null, and filterAreas would then
		// throw.
		if ("data".equals(field)) {
			bln = true;
			ArrayList<Area> areaList = null;
			if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				areaList = new ArrayList<Area>();
				// Null items from NamedItemParser are dropped.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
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
		JsonParser jp = new JsonFactory().createParser(input);
		// Advances to the first token before parse, which expects to be positioned on it.
		jp.nextToken();
		return parse(jp);
	}
}
