/*
 * Builds a BrCepResponse from JSON with Jackson's streaming parser. Only the data field is read,
 * and each of its elements goes to AddressParser2. The String overload creates a parser and moves
 * it to the first token before delegating.
 */
package com.renretix.services.brazil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Address2;
import com.renretix.model.AddressParser2;

import java.io.IOException;
import java.util.ArrayList;

public final class BrCepResponseParser {
    public static BrCepResponse parse(JsonParser jP) throws IOException {
        BrCepResponse brCepResponse = new BrCepResponse();
        // Empty input or a top-level value that is not an object returns null.
        if (jP.getCurrentToken() != JsonToken.START_OBJECT) {
            jP.skipChildren();
            brCepResponse = null;
        } else {
            while (jP.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jP.getCurrentName();
                jP.nextToken();
                parseField(brCepResponse, fieldName, jP);
                jP.skipChildren();
            }
        }
        return brCepResponse;
    }

    public static boolean parseField(BrCepResponse brCepResponse, String fieldName, JsonParser jP) throws IOException {
        if (!"data".equals(fieldName)) {
            return false;
        }
        ArrayList<Address2> arrayList;
        // A data value that is not an array, such as null, leaves ceps null, while [] gives an
        // empty list.
        if (jP.getCurrentToken() == JsonToken.START_ARRAY) {
            arrayList = new ArrayList<>();
            // AddressParser2 has to leave the parser on each element's last token, so that
            // nextToken here reaches the next element or the closing bracket.
            while (jP.nextToken() != JsonToken.END_ARRAY) {
                Address2 address = AddressParser2.parse(jP);
                // Elements for which AddressParser2 returns null are dropped, so the list can be
                // shorter than the JSON array.
                if (address != null) {
                    arrayList.add(address);
                }
            }
        } else {
            arrayList = null;
        }
        brCepResponse.ceps = arrayList;
        return true;
    }

    public static BrCepResponse parse(String content) throws IOException {
        JsonParser parser = new JsonFactory().createParser(content);
        parser.nextToken();
        return parse(parser);
    }
}
