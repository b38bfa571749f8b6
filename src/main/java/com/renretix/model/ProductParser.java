package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads one product object from a streaming parser; keys not matched in parseField are skipped, so
 * unknown fields never fail the parse.
 */
public final class ProductParser {
    /**
     * Parses a MenuProduct object from the given <code>jp</code>.
     *
     * @param jp the JsonParser to use
     * @return the parsed MenuProduct object or <code>null</code> if the current token is not <i>START_OBJECT</i>.
     * @throws IOException if reading from the parser fails
     */
    public static MenuProduct parse(final JsonParser jp) throws IOException {
        JsonToken t;

        MenuProduct object = new MenuProduct();
        // The caller must already have advanced onto the object's first token; this method reads
        // the current token rather than moving forward.
        t = jp.getCurrentToken();
        if (t != JsonToken.START_OBJECT) {
            // Skips the non-object value so the caller's stream stays positioned after it.
            jp.skipChildren();
            return null;
        }

        while ((t = jp.nextToken()) != JsonToken.END_OBJECT) {
            final String fieldname = jp.getCurrentName();
            // Moves onto the value so parseField sees the field's own token as current.
            t = jp.nextToken();

            parseField(object, fieldname, jp);

            // Skips any children of an unmatched object or array value, so the next loop step
            // lands on a field name.
            jp.skipChildren();
        }

        return object;
    }

    /**
     * Parses a single field identified by given <code>name</code>.
     *
     * @param name the name of the field to parse and assign to the given <code>object</code>
     * @param jp   the underlying JsonParser to parse data from
     * @return <code>true</code> if the field was parsed and updated
     * <code>false</code> otherwise
     * @throws IOException if reading from the parser fails
     */
    public static boolean parseField(final MenuProduct object, final String name, final JsonParser jp)
            throws IOException {
        // The "image" key fills the field named code, and "rating" and "index" fill extraCount and
        // defaultCount below; the JSON names and the field names differ.
        if ("image".equals(name)) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                object.code = jp.getText();
            } else {
                object.code = null;
            }
            return true;
        }

        if ("price".equals(name)) {
            object.price = jp.getDoubleValue();
            return true;
        }

        if ("name".equals(name)) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                object.name = jp.getText();
            } else {
                object.name = null;
            }
            return true;
        }

        if ("rating".equals(name)) {
            object.extraCount = jp.getIntValue();
            return true;
        }

        if ("optionGroups".equals(name)) {
            // A value other than an array, such as null, leaves options null rather than an empty
            // list.
            java.util.ArrayList<MenuProductOption> arr = null;

            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                arr = new java.util.ArrayList<MenuProductOption>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {

                    MenuProductOption element = MenuProductOptionParser.parse(jp);
                    // Elements that are not objects are dropped, so the list may be shorter than
                    // the JSON array.
                    if (element != null) {
                        arr.add(element);
                    }
                }
            }
            object.options = arr;
            return true;
        }

        if ("description".equals(name)) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                object.description = jp.getText();
            } else {
                object.description = null;
            }
            return true;
        }

        if ("applyDiscount".equals(name)) {
            object.discounted = jp.getBooleanValue();
            return true;
        }

        if ("id".equals(name)) {
            object.id = jp.getLongValue();
            return true;
        }

        if ("index".equals(name)) {
            object.defaultCount = jp.getIntValue();
            return true;
        }

        // Unknown key: the caller skips the value.
        return false;
    }
}
