/*
 * Builds a BrPrefixesResponse from JSON with Jackson's streaming parser. Only the data array is
 * read, as a list of strings. The String overload places a new parser on the first token and
 * delegates to the object walk, which skips every other field.
 */
package com.renretix.services.brazil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class BrPrefixesResponseParser {
    public static BrPrefixesResponse parse(JsonParser jP) throws IOException {
        BrPrefixesResponse brPrefixesResponse = new BrPrefixesResponse();
        // Empty input or a top-level value that is not an object gives null.
        if (jP.getCurrentToken() != JsonToken.START_OBJECT) {
            jP.skipChildren();
            brPrefixesResponse = null;
        } else {
            while (jP.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jP.getCurrentName();
                jP.nextToken();
                parseField(brPrefixesResponse, fieldName, jP);
                jP.skipChildren();
            }
        }
        return brPrefixesResponse;
    }

    public static boolean parseField(BrPrefixesResponse brPrefixesResponse, String fieldName, JsonParser jP) throws IOException {
        if (!"data".equals(fieldName)) {
            return false;
        }
        ArrayList<String> arrayList;
        // A data value that is not an array leaves prefixes null; [] gives an empty list.
        if (jP.getCurrentToken() == JsonToken.START_ARRAY) {
            arrayList = new ArrayList<>();
            while (jP.nextToken() != JsonToken.END_ARRAY) {
                // Each element is read as text. JSON nulls are dropped, and numbers or booleans
                // are kept as their text, so ["Rua", null, "Avenida"] becomes [Rua, Avenida].
                String prefix = jP.getCurrentToken() == JsonToken.VALUE_NULL ? null : jP.getText();
                if (prefix != null) {
                    arrayList.add(prefix);
                }
            }
        } else {
            arrayList = null;
        }
        brPrefixesResponse.prefixes = arrayList;
        return true;
    }

    public static BrPrefixesResponse parse(String content) throws IOException {
        JsonParser parser = new JsonFactory().createParser(content);
        parser.nextToken();
        return parse(parser);
    }
}
