package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.request.OptionGroup;
import com.renretix.model.request.OptionGroupParser;

import java.io.IOException;

/**
 * Reads one order line; same token contract as the other parsers.
 */
public final class OrderDetailParser2 {
    /**
     * Parses an OrderDetail object from the given <code>jp</code>.
     *
     * @param jp the JsonParser to use
     * @return the parsed OrderDetail object or <code>null</code> if the current token is not <i>START_OBJECT</i>.
     * @throws IOException if reading from the parser fails
     */
    public static OrderDetail parse(final JsonParser jp) throws IOException {
        JsonToken t;

        OrderDetail object = new OrderDetail();
        // The current token must be the object start.
        t = jp.getCurrentToken();
        if (t != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }

        while ((t = jp.nextToken()) != JsonToken.END_OBJECT) {
            final String fieldname = jp.getCurrentName();
            // Positions on the value before dispatch.
            t = jp.nextToken();

            parseField(object, fieldname, jp);

            // Skips nested values that parseField did not consume.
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
    public static boolean parseField(final OrderDetail object, final String name, final JsonParser jp)
            throws IOException {
        if ("unitPrice".equals(name)) {
            object.unitPrice = jp.getDoubleValue();
            return true;
        }

        if ("product".equals(name)) {
            // Delegates to ProductParser, which yields null when the value is not an object.
            object.product = ProductParser.parse(jp);
            return true;
        }

        if ("quantity".equals(name)) {
            object.quantity = jp.getIntValue();
            return true;
        }

        if ("subtotal".equals(name)) {
            object.subtotal = jp.getDoubleValue();
            return true;
        }

        if ("optionGroups".equals(name)) {
            // Stays null unless the value is an array.
            java.util.ArrayList<OptionGroup> arr = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                arr = new java.util.ArrayList<OptionGroup>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // Uses the request-side OptionGroup type, so parsed groups can be sent back
                    // through OptionGroupParser.write.
                    OptionGroup element = OptionGroupParser.parse(jp);
                    if (element != null) {
                        arr.add(element);
                    }
                }
            }
            object.optionGroups = arr;
            return true;
        }

        // Unrecognised key; left for the caller to skip.
        return false;
    }
}
