/*
 * Walks a JSON object with the same loop as the other parsers and returns a Token; parseTokenField
 * matches no field name, so every value is skipped and the Token's value stays null.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TokenParser {

    public static Token parseToken(JsonParser jp) throws IOException {
        Token token = new Token();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;

        } else {
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                jp.nextToken();
                parseTokenField(token, fieldName, jp);
                jp.skipChildren();
            }
            return token;
        }
    }

    public static boolean parseTokenField(Token token, String fieldName, JsonParser jp) throws IOException {
        return false;
    }
}
