/*
 * Parses a save-address response with Jackson's streaming parser: parse walks the root object's
 * fields, and parseField keeps only id as the address id while skipChildren steps past everything
 * else. A root that is not an object yields null.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SaveAddressResultParser {

    public static SaveAddressResult parse(JsonParser p) throws IOException {
        SaveAddressResult instance = new SaveAddressResult();

        if (p.getCurrentToken() != JsonToken.START_OBJECT) {
            p.skipChildren();
            instance = null;
        } else {
            while(p.nextToken() != JsonToken.END_OBJECT) {

                String field = p.getCurrentName();

                p.nextToken();
                parseField(instance, field, p);
                p.skipChildren();

            }
        }

        return instance;

    }

    public static boolean parseField(SaveAddressResult instance, String field, JsonParser p) throws IOException {
        if ("id".equals(field)) {

            // getLongValue needs a numeric token, so a null or string id throws out of parse.
            instance.addressId = p.getLongValue();
            return true;
        }

        return false;
    }
 
    public static SaveAddressResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
