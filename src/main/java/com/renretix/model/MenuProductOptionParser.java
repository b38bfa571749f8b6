/*
 * Builds a MenuProductOption, including its nested list of details, from a streaming Jackson
 * parser. parse expects START_OBJECT and returns null after skipping anything else. For each field
 * it advances to the value, calls parseField and then skipChildren. The "options" key is handed to
 * MenuProductOptionDetailParser one element at a time, and selectedDetails is left unset.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class MenuProductOptionParser {

    public static MenuProductOption parse(JsonParser jp) throws IOException {
        MenuProductOption obj = new MenuProductOption();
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

    public static boolean parseField(MenuProductOption obj, String fieldName, JsonParser jp) throws IOException {
        // getIntValue expects a numeric token.
        if ("quantity".equals( fieldName )) {
            obj.quantity = jp.getIntValue(); 
            return true;
        } else if ("name".equals( fieldName )) {
            obj.name = jp.getCurrentToken() == JsonToken.VALUE_NULL ? null : jp.getText(); 
            return true;
        } else if ("options".equals( fieldName )) {
            // A JSON null or any value that is not an array stores null in details, replacing the
            // empty list the constructor created. Elements that are not objects are skipped and
            // dropped, so [ {...}, null ] yields one detail. After the loop the parser sits on
            // END_ARRAY, so the caller's skipChildren has nothing left to skip.
            ArrayList<MenuProductOptionDetail> details = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                details = new ArrayList<MenuProductOptionDetail>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {MenuProductOptionDetail detail = MenuProductOptionDetailParser.parse(jp);
                    if (detail != null) {
                        details.add(detail);
                    } 
                }
            }
            obj.details = details;
            return true;
        } else if ("id".equals( fieldName )) {
            obj.id = jp.getLongValue(); 
            return true;
        }
        return false;
    }

}
