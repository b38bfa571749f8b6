/*
 * Builds an Address2 from a streaming Jackson parser positioned on the object's START_OBJECT
 * token. parse walks the object field by field and hands each name and value to parseField. It
 * then calls skipChildren, so a nested object or array that was not read is consumed before the
 * next field name. parseField maps seven JSON keys onto string fields, and the key "cep" fills
 * zipCode. Unknown keys are ignored, and a JSON null stores null.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddressParser2 {

    /**
     * When the current token is not START_OBJECT, for example a JSON null or an array in that
     * position, the whole value is skipped and null is returned. After a normal return the parser
     * sits on the matching END_OBJECT.
     */
    public static Address2 parse(JsonParser jp) throws IOException {
        Address2 obj = new Address2();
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
     * Expects the parser on the field's value token and returns whether the key was recognised, a
     * result the caller ignores. Every value is read as text, so the number 12 becomes "12".
     */
    public static boolean parseField(Address2 obj, String fieldName, JsonParser jp) throws IOException {
        if ("area".equals( fieldName )) {
            obj.area = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("city".equals( fieldName )) {
            obj.city = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("prefix".equals( fieldName )) {
            obj.prefix = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("street".equals( fieldName )) {
            obj.street = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("state".equals( fieldName )) {
            obj.state = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("cep".equals( fieldName )) {
            obj.zipCode = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("country".equals( fieldName )) {
            obj.country = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText();
            return true;
        }
        return false;
    }

}
