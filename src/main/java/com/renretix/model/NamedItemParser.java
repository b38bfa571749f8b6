/*
 * Builds an Area from a streaming Jackson parser, storing only its name and id and ignoring other
 * keys. parse requires START_OBJECT and returns null after skipping any other value. For each
 * field it advances to the value, calls parseField, then calls skipChildren to pass over unread
 * nested content.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NamedItemParser {

    public static Area parse(JsonParser jp) throws IOException {
        Area obj = new Area();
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
     * id uses getLongValue, which expects a numeric token. name stores null for a JSON null. The
     * result says whether the key was recognised.
     */
    public static boolean parseField(Area obj, String fieldName, JsonParser jp) throws IOException {
        if ("name".equals( fieldName )) {
            obj.name = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.getLongValue(); 
            return true;
        }
        return false;
    }

}
