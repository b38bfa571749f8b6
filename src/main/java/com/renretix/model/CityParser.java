package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Streaming parser for City; unknown fields are skipped.
 */
public final class CityParser {

    public static City parse(f jp) throws IOException {
        City obj = new City();
        // Non-object input is skipped and the method returns null.
        if (jp.c() != JsonToken.START_OBJECT) {
            jp.b();
            return null;
        }
        while (jp.a() != JsonToken.END_OBJECT) {
            String fieldName = jp.d();
            jp.a(); // move to value, or START_OBJECT/START_ARRAY
            parseField(obj, fieldName, jp);
            jp.b(); // to skip rest of props (in case of error)
        }

        return obj;
    }

    public static boolean parseField(City obj, String fieldName, f jp) throws IOException {
        if ("name".equals( fieldName )) {
            obj.name = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("addressName".equals( fieldName )) {
            obj.addressName = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.l(); 
            return true;
        } else if ("state".equals( fieldName )) {
            obj.state = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        }
        return false;
    }

}
