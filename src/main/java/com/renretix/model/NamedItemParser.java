package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Streaming parser that fills an Area from one JSON object; only "name" and "id" are read, any
 * other field is skipped.
 */
public final class NamedItemParser {

    public static Area parse(f jp) throws IOException {
        Area obj = new Area();
        // Anything other than an object start is skipped whole and yields null, so callers must
        // handle a null result.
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

    public static boolean parseField(Area obj, String fieldName, f jp) throws IOException {
        if ("name".equals( fieldName )) {
            // A JSON null is stored as null rather than read as text.
            obj.name = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.l(); 
            return true;
        }
        return false;
    }

}
