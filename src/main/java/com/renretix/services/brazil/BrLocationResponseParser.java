/*
 * Builds a BrLocationResponse from JSON with Jackson's streaming parser. The String overload
 * starts a parser at the first token and passes it on. The object walk hands the data field to
 * parseField, which fills the list element by element through TokenParser.
 */
package com.renretix.services.brazil;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renretix.model.Token;
import com.renretix.model.TokenParser;

import java.io.IOException;
import java.util.ArrayList;

public final class BrLocationResponseParser {
    public static BrLocationResponse parse(JsonParser jP) throws IOException {
        BrLocationResponse brLocationResponse = new BrLocationResponse();
        // Input that does not start with an object, including empty content, yields null.
        if (jP.getCurrentToken() != JsonToken.START_OBJECT) {
            jP.skipChildren();
            brLocationResponse = null;
        } else {
            while (jP.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jP.getCurrentName();
                jP.nextToken();
                parseField(brLocationResponse, fieldName, jP);
                jP.skipChildren();
            }
        }
        return brLocationResponse;
    }

    public static boolean parseField(BrLocationResponse brLocationResponse, String fieldName, JsonParser jP) throws IOException {
        // Starts as null, so a data value that is not an array, such as null or a string, stores
        // null in locations.
        ArrayList<Token> arrayList = null;
        if (!"data".equals(fieldName)) {
            return false;
        }
        if (jP.getCurrentToken() == JsonToken.START_ARRAY) {
            arrayList = new ArrayList<>();
            while (jP.nextToken() != JsonToken.END_ARRAY) {
                // TokenParser must finish on each element's last token so the loop's nextToken
                // reaches the next element. Null tokens are discarded, so [{...}, null] yields a
                // single entry.
                Token token = TokenParser.parseToken(jP);
                if (token != null) {
                    arrayList.add(token);
                }
            }
        }
        // Repeated data fields overwrite the earlier list.
        brLocationResponse.locations = arrayList;
        return true;
    }

    public static BrLocationResponse parse(String content) throws IOException {
        JsonParser parser = new JsonFactory().createParser(content);
        parser.nextToken();
        return parse(parser);
    }
}
