/*
 * Builds a Country from a streaming Jackson parser that is on the object's START_OBJECT token.
 * parse reads each field name, advances to its value and lets parseField store it. It then calls
 * skipChildren so that an unread nested object or array is consumed. A value that is not an object
 * is skipped and yields null. Cities, the enabled flag and the identity card enum keep their
 * constructor defaults.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CountryParser {

    public static Country parse(JsonParser jp) throws IOException {
        Country obj = new Country();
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
     * Recognises seven keys; any other key returns false, and the caller skips its value. id and
     * currencyRate are read as numbers, so "currencyRate": 3.5 stores 3.5. The text fields store
     * null for a JSON null.
     */
    public static boolean parseField(Country obj, String fieldName, JsonParser jp) throws IOException {
        if ("name".equals( fieldName )) {
            obj.name = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("identityCardBehaviour".equals( fieldName )) {
            obj.identityCardBehaviour = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("currencySymbol".equals( fieldName )) {
            obj.currencySymbol = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.getLongValue(); 
            return true;
        } else if ("currencyRate".equals( fieldName )) {
            obj.currencyRate = jp.getDoubleValue(); 
            return true;
        } else if ("shortName".equals( fieldName )) {
            obj.shortName = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("url".equals( fieldName )) {
            obj.url = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        }
        return false;
    }

}
