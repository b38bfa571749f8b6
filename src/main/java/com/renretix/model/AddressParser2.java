package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Streaming parser for Address2; the JSON field "cep" is stored as zipCode.
 */
public final class AddressParser2 {

    public static Address2 parse(f jp) throws IOException {
        Address2 obj = new Address2();
        // Non-object input is skipped and gives null.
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

    public static boolean parseField(Address2 obj, String fieldName, f jp) throws IOException {
        if ("area".equals( fieldName )) {
            // Each text field keeps a JSON null as null.
            obj.area = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("city".equals( fieldName )) {
            obj.city = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("prefix".equals( fieldName )) {
            obj.prefix = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("street".equals( fieldName )) {
            obj.street = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("state".equals( fieldName )) {
            obj.state = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("cep".equals( fieldName )) {
            // The key is "cep", not "zipCode"; renaming it breaks reading the post code.
            obj.zipCode = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("country".equals( fieldName )) {
            obj.country = jp.c() == JsonToken.VALUE_NULL ? null : jp.f();
            return true;
        }
        return false;
    }

}
