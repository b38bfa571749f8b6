/*
 * Parses an address response into AddressInfo: a top-level value that is not an object gives null,
 * each field goes to parseAddressField, and any unhandled object or array value is then skipped.
 */
package com.renretix.services.functions;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddressInfoParser {

    public static AddressInfo parseAddressJson(String json) throws IOException {
        JsonParser parser = new JsonFactory().createParser(json);
        parser.nextToken();
        return parseAddressInfo(parser);
    }

    public static AddressInfo parseAddressInfo(JsonParser parser) throws IOException {
        AddressInfo instance = new AddressInfo();

        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }

        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();

            parser.nextToken(); // move to value

            parseAddressField(instance, fieldName, parser);
            parser.skipChildren();
        }

        return instance;

    }

    public static boolean parseAddressField(AddressInfo c, String fieldName, JsonParser parser) throws IOException {

        if ("street".equals(fieldName)) {
            c.street = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
        } else if ("cep".equals(fieldName)) {
            c.postalCode = (parser.getCurrentToken() == JsonToken.VALUE_NULL) ? null : parser.getText();
        } else {
            // False marks the field as unhandled; parseAddressInfo ignores the flag and relies on
            // skipChildren.
            return false;
        }

        return true;
    }

}
