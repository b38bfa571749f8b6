package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Streaming parser for Country; cities, enabled and identityCardRequirement are not read from
 * JSON.
 */
public final class CountryParser {

    public static Country parse(f jp) throws IOException {
        Country obj = new Country();
        // Non-object input is skipped and null is returned.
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

    public static boolean parseField(Country obj, String fieldName, f jp) throws IOException {
        if ("name".equals( fieldName )) {
            obj.name = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("identityCardBehaviour".equals( fieldName )) {
            // Stored only as raw text; identityCardRequirement keeps its default NO.
            obj.identityCardBehaviour = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("currencySymbol".equals( fieldName )) {
            obj.currencySymbol = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.l(); 
            return true;
        } else if ("currencyRate".equals( fieldName )) {
            // Read as a number; shortName below drives getCountryCode.
            obj.currencyRate = jp.m(); 
            return true;
        } else if ("shortName".equals( fieldName )) {
            obj.shortName = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("url".equals( fieldName )) {
            obj.url = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        }
        return false;
    }

}
