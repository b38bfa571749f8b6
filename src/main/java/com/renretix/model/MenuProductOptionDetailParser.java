/*
 * Builds a MenuProductOptionDetail from a streaming Jackson parser on the object's START_OBJECT
 * token. For any other value it skips that value and returns null. parse reads each field name,
 * advances to the value and lets parseField store it. It then calls skipChildren to pass over
 * unread nested values. The selected flag is not read from JSON and stays false.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MenuProductOptionDetailParser {

    public static MenuProductOptionDetail parse(JsonParser jp) throws IOException {
        MenuProductOptionDetail obj = new MenuProductOptionDetail();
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
     * amount, modifiesPrice and id are read with typed getters that expect numeric or boolean
     * tokens. name and description store null for a JSON null. Unknown keys return false.
     */
    public static boolean parseField(MenuProductOptionDetail obj, String fieldName, JsonParser jp) throws IOException {
        if ("amount".equals( fieldName )) {
            obj.amount = jp.getDoubleValue(); 
            return true;
        } else if ("modifiesPrice".equals( fieldName )) {
            obj.modifiesPrice = jp.getBooleanValue(); 
            return true;
        } else if ("name".equals( fieldName )) {
            obj.name = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("description".equals( fieldName )) {
            obj.description = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.getLongValue(); 
            return true;
        }
        return false;
    }

}
