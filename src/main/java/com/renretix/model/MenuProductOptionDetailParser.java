package com.renretix.model;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Streaming parser for one option detail; selected is never read and stays false.
 */
public final class MenuProductOptionDetailParser {

    public static MenuProductOptionDetail parse(f jp) throws IOException {
        MenuProductOptionDetail obj = new MenuProductOptionDetail();
        // Non-object input is skipped and the result is null.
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

    public static boolean parseField(MenuProductOptionDetail obj, String fieldName, f jp) throws IOException {
        if ("amount".equals( fieldName )) {
            // Numeric read of amount; modifiesPrice below is a boolean read.
            obj.amount = jp.m(); 
            return true;
        } else if ("modifiesPrice".equals( fieldName )) {
            obj.modifiesPrice = jp.n(); 
            return true;
        } else if ("name".equals( fieldName )) {
            obj.name = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("description".equals( fieldName )) {
            obj.description = jp.c() == JsonToken.VALUE_NULL ? null : jp.f(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.l(); 
            return true;
        }
        return false;
    }

}
