/*
 * Builds a City from a streaming Jackson parser positioned on START_OBJECT. It reads name,
 * addressName, id and state and ignores other keys. parse loops over the fields and calls
 * parseField with the parser on each value. It then calls skipChildren so that nested structures
 * are passed over. For a value that is not an object it skips that value and returns null.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CityParser {

    public static City parse(JsonParser jp) throws IOException {
        City obj = new City();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
            parseField(obj, fieldName, jp);
            jp.skipChildren(); // to skip rest of props (in case of error)
        }

        return obj;
    }

    /**
     * Text fields store null for a JSON null. id is read with getLongValue, which expects a
     * numeric token. The result says whether the key was recognised.
     */
    public static boolean parseField(City obj, String fieldName, JsonParser jp) throws IOException {
        if ("name".equals( fieldName )) {
            obj.name = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("addressName".equals( fieldName )) {
            obj.addressName = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.getLongValue(); 
            return true;
        } else if ("state".equals( fieldName )) {
            obj.state = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        }
        return false;
    }

}
