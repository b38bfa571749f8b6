/*
 * Reads one JSON shipping object from a Jackson streaming parser into a Shipping, pairing each
 * field name with the value token that follows it. parseShipping drives the token loop, and
 * parseShippingField writes the one field whose name matches.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ShippingParser {

    /**
     * Non-object values are passed to skipChildren() and yield null; otherwise fields are read until
     * END_OBJECT.
     */
    public static Shipping parseShipping(JsonParser jp) throws IOException {
        Shipping shipping = new Shipping();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;

        } else {
            // Each pass starts on a field name; the loop stops on the END_OBJECT that closes this
            // object.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                jp.nextToken();
                // The boolean result is ignored, so unrecognised fields are skipped by the skipChildren()
                // call below.
                parseShippingField(shipping, fieldName, jp);
                jp.skipChildren();
            }
            return shipping;
        }
    }

    public static boolean parseShippingField(Shipping shipping, String fieldName, JsonParser jp) throws IOException {
        if ("shippingAmount".equals(fieldName)) {
            // getDoubleValue also accepts integer numbers, so "from": 100 stores 100.0; a
            // non-numeric token makes Jackson throw.
            shipping.shippingAmount = jp.getDoubleValue();
            return true;
        } else if ("from".equals(fieldName)) {
            shipping.from = jp.getDoubleValue();
            return true;
        } else if ("to".equals(fieldName)) {
            shipping.to = jp.getDoubleValue();
            return true;
        } else if ("isPercentage".equals(fieldName)) {
            // The JSON key is isPercentage while the field is percentage; getBooleanValue accepts
            // only a true or false token.
            shipping.percentage = jp.getBooleanValue();
            return true;
        }
        return false;
    }
}
