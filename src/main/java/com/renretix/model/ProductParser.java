package com.renretix.model;

import com.c.a.a.f;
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
    public static MenuProduct parse(final f jp) throws IOException {
        JsonToken t;

        MenuProduct object = new MenuProduct();
        // The caller must already have advanced onto the object's first token; this method reads
        // the current token rather than moving forward.
        t = jp.c();
        if (t != JsonToken.START_OBJECT) {
            // Skips the non-object value so the caller's stream stays positioned after it.
            jp.b();
            return null;
        }

        while ((t = jp.a()) != JsonToken.END_OBJECT) {
            final String fieldname = jp.d();
            // Moves onto the value so parseField sees the field's own token as current.
            t = jp.a();

            parseField(object, fieldname, jp);

            // Skips any children of an unmatched object or array value, so the next loop step
            // lands on a field name.
            jp.b();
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
    public static boolean parseField(final MenuProduct object, final String name, final f jp)
            throws IOException {
        // The "image" key fills the field named code, and "rating" and "index" fill extraCount and
        // defaultCount below; the JSON names and the field names differ.
        if ("image".equals(name)) {
            if (jp.c() != JsonToken.VALUE_NULL) {
                object.code = jp.f();
            } else {
                object.code = null;
            }
            return true;
        }

        if ("price".equals(name)) {
            object.price = jp.m();
            return true;
        }

        if ("name".equals(name)) {
            if (jp.c() != JsonToken.VALUE_NULL) {
                object.name = jp.f();
            } else {
                object.name = null;
            }
            return true;
        }

        if ("rating".equals(name)) {
            object.extraCount = jp.k();
            return true;
        }

        if ("optionGroups".equals(name)) {
            // A value other than an array, such as null, leaves options null rather than an empty
            // list.
            java.util.ArrayList<MenuProductOption> arr = null;

            if (jp.c() == JsonToken.START_ARRAY) {
                arr = new java.util.ArrayList<MenuProductOption>();
                while (jp.a() != JsonToken.END_ARRAY) {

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
            if (jp.c() != JsonToken.VALUE_NULL) {
                object.description = jp.f();
            } else {
                object.description = null;
            }
            return true;
        }

        if ("applyDiscount".equals(name)) {
            object.discounted = jp.n();
            return true;
        }

        if ("id".equals(name)) {
            object.id = jp.l();
            return true;
        }

        if ("index".equals(name)) {
            object.defaultCount = jp.k();
            return true;
        }

        // Unknown key: the caller skips the value.
        return false;
    }
}
