/*
 * Converts a JSON object into the BrAddress returned by BrAddressClient, using Jackson's streaming
 * parser. The String overload positions a fresh parser on the first token and calls the JsonParser
 * overload. That overload loops over the object's fields and delegates each value to parseField.
 * Fields that parseField does not recognise are passed over, and nested values are skipped so the
 * loop stays aligned on field names.
 */
package com.renretix.services.brazil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BrAddressParser {
    public static BrAddress parse(JsonParser jP) throws IOException {
        BrAddress brAddress = new BrAddress();
        // A top-level value that is not an object, including empty input, produces null.
        if (jP.getCurrentToken() != JsonToken.START_OBJECT) {
            jP.skipChildren();
            brAddress = null;
        } else {
            while (jP.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jP.getCurrentName();
                // Moves from the field name onto its value before parseField reads it. Afterwards
                // skipChildren jumps over any object or array value, so the loop's nextToken
                // reaches the next name or the closing brace.
                jP.nextToken();
                parseField(brAddress, fieldName, jP);
                jP.skipChildren();
            }
        }
        return brAddress;
    }

    /**
     * Matches fieldName against the six address fields; a match stores the value and returns true,
     * and anything else returns false without changes. The token must already be on the value. A
     * null token stores null and a scalar stores its text, so true becomes "true".
     */
    public static boolean parseField(BrAddress brAddress, String fieldName, JsonParser jP) throws IOException {
        String value;
        if ("area".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            } else {
                value = null;
            }
            brAddress.area = value;
            return true;
        } else if ("fullStreet".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            } else {
                value = null;
            }
            brAddress.fullStreet = value;
            return true;
        } else if ("city".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            } else {
                value = null;
            }
            brAddress.city = value;
            return true;
        } else if ("prefix".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            } else {
                value = null;
            }
            brAddress.prefix = value;
            return true;
        } else if ("street".equals(fieldName)) {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            } else {
                value = null;
            }
            brAddress.street = value;
            return true;
        } else if (!"state".equals(fieldName)) {
            // Unrecognised fields end here; the caller's skipChildren still consumes their value.
            return false;
        } else {
            if (jP.getCurrentToken() != JsonToken.VALUE_NULL) {
                value = jP.getText();
            } else {
                value = null;
            }
            brAddress.state = value;
            return true;
        }
    }

    public static BrAddress parse(String content) throws IOException {
        JsonParser parser = new JsonFactory().createParser(content);
        parser.nextToken();
        return parse(parser);
    }
}
