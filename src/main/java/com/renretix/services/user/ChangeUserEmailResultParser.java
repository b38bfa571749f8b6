/*
 * Reads an email-change response with Jackson's streaming parser. parse(String) opens a parser on
 * the text and moves it to the first token, then parse(JsonParser) walks the root object's fields
 * and hands each to parseField. parseField recognises none, so every field is skipped and the
 * result carries only what ServiceResponse already has.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ChangeUserEmailResultParser {

    public static ChangeUserEmailResult parse(JsonParser p) throws IOException {
        ChangeUserEmailResult instance = new ChangeUserEmailResult();

        // A root that is not an object, such as an array, is skipped whole and the method returns
        // null.
        if (p.getCurrentToken() != JsonToken.START_OBJECT) {
            p.skipChildren();
            instance = null;
        } else {
            while(p.nextToken() != JsonToken.END_OBJECT) {

                String field = p.getCurrentName();

                p.nextToken();
                parseField(instance, field, p);
                p.skipChildren();

            }
        }

        return instance;

    }

    public static boolean parseField(ChangeUserEmailResult instance, String field, JsonParser p) throws IOException {
        return false;
    }

    public static ChangeUserEmailResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
