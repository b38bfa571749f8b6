package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads one section object; same token contract as ProductParser.
 */
public final class MenuSectionParser {
    /**
     * Parses a MenuSection object from the given <code>jp</code>.
     *
     * @param jp the JsonParser to use
     * @return the parsed MenuSection object or <code>null</code> if the current token is not <i>START_OBJECT</i>.
     * @throws IOException if reading from the parser fails
     */
    public static MenuSection parse(final JsonParser jp) throws IOException {
        JsonToken t;

        MenuSection object = new MenuSection();
        // Expects the parser to be on the object's start token already.
        t = jp.getCurrentToken();
        if (t != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }

        while ((t = jp.nextToken()) != JsonToken.END_OBJECT) {
            final String fieldname = jp.getCurrentName();
            // Advances to the value before dispatch.
            t = jp.nextToken();

            parseField(object, fieldname, jp);

            // Skips nested content left unread by parseField so the loop resumes at the next key.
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
    public static boolean parseField(final MenuSection object, final String name, final JsonParser jp)
            throws IOException {
        // Only these five keys are taken; others leave fields at their defaults.
        if ("name".equals(name)) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                object.sectionName = jp.getText();
            } else {
                object.sectionName = null;
            }
            return true;
        }

        if ("image".equals(name)) {
            if (jp.getCurrentToken() != JsonToken.VALUE_NULL) {
                object.image = jp.getText();
            } else {
                object.image = null;
            }
            return true;
        }

        if ("id".equals(name)) {
            object.sectionId = jp.getLongValue();
            return true;
        }

        if ("index".equals(name)) {
            object.sectionIndex = jp.getIntValue();
            return true;
        }

        if ("products".equals(name)) {
            // Null or scalar "products" sets the list to null, discarding the initial empty list.
            java.util.ArrayList<MenuProduct> arr = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                arr = new java.util.ArrayList<MenuProduct>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is parsed in place; non-object entries are skipped and not
                    // added.
                    MenuProduct element = ProductParser.parse(jp);
                    if (element != null) {
                        arr.add(element);
                    }
                }
            }
            object.products = arr;
            return true;
        }


        return false;
    }
}
