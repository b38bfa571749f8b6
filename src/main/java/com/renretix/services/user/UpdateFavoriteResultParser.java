/*
 * Parses a favorite-change response with Jackson's streaming parser: parse walks the root object's
 * fields, and parseField keeps only the boolean result while the other fields are skipped. A root
 * that is not an object yields null.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UpdateFavoriteResultParser {

    public static UpdateFavoriteResult parse(JsonParser p) throws IOException {
        UpdateFavoriteResult instance = new UpdateFavoriteResult();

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

    public static boolean parseField(UpdateFavoriteResult instance, String field, JsonParser p) throws IOException {
        if ("result".equals(field)) {

            // getBooleanValue accepts only true or false tokens, so a null or string result throws
            // out of parse.
            instance.result = p.getBooleanValue();
            return true;
        }

        return false;
    }

    public static UpdateFavoriteResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
