/*
 * Reads one JSON object into a BrAddressDetails using Jackson's streaming parser. The String
 * overload creates a parser, moves it onto the first token and delegates to the JsonParser
 * overload. That overload walks the object's fields and hands each value to parseField. The six
 * known text fields are copied and any other field is ignored.
 */
package com.renretix.services.brazil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BrAddressDetailsParser {
    public static BrAddressDetails parse(JsonParser jP) throws IOException {
        BrAddressDetails brAddressDetails = new BrAddressDetails();
        // Anything other than an object start, such as an array or a scalar, is skipped whole and
        // gives null instead of an empty result.
        if (jP.getCurrentToken() != JsonToken.START_OBJECT) {
            jP.skipChildren();
            brAddressDetails = null;
        } else {
            // Each pass reads the field name and steps onto its value, then lets parseField store
            // it. skipChildren then moves past a nested object or array, so the next nextToken
            // lands on the following field name. For scalar values skipChildren does nothing.
            while (jP.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jP.getCurrentName();
                jP.nextToken();
                parseField(brAddressDetails, fieldName, jP);
                jP.skipChildren();
            }
        }
        return brAddressDetails;
    }

    /**
     * Returns true and stores the value when fieldName is area, fullStreet, city, prefix, street
     * or state, and returns false otherwise. A JSON null stores null and any other scalar stores
     * its text, so the number 12 becomes "12". If a field is repeated, the later value overwrites
     * the earlier one.
     */
    public static boolean parseField(BrAddressDetails brAddressDetails, String fieldName, JsonParser jP) throws IOException {
        String value = null;
        if ("area".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            }
            brAddressDetails.area = value;
            return true;
        } else if ("fullStreet".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            }
            brAddressDetails.fullStreet = value;
            return true;
        } else if ("city".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            }
            brAddressDetails.city = value;
            return true;
        } else if ("prefix".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            }
            brAddressDetails.prefix = value;
            return true;
        } else if ("street".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            }
            brAddressDetails.street = value;
            return true;
        } else if (!"state".equals(fieldName)) {
            return false;
        } else {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            }
            brAddressDetails.state = value;
            return true;
        }
    }

    /**
     * With empty content nextToken yields no token, so the overload below returns null rather than
     * throwing.
     */
    public static BrAddressDetails parse(String content) throws IOException {
        JsonParser parser = new JsonFactory().createParser(content);
        parser.nextToken();
        return parse(parser);
    }
}
