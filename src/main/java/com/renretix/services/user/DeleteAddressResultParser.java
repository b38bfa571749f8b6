/*
 * Parses a delete-address response with Jackson's streaming parser. parse walks the root object's
 * fields, parseField picks out addresses and collects its numbers into a list of Long, and
 * skipChildren steps past any other field's value.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class DeleteAddressResultParser {

    public static DeleteAddressResult parse(JsonParser p) throws IOException {
        DeleteAddressResult instance = new DeleteAddressResult();

        // A root that is not an object is skipped whole and yields null.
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

    public static boolean parseField(DeleteAddressResult instance, String field, JsonParser p) throws IOException {
        if ("addresses".equals(field)) {

            ArrayList<Long> addresses = null;
            // A value that is not an array, such as null, leaves the list null rather than empty;
            // for {"addresses":[4,9]} the list becomes [4, 9].
            if (p.getCurrentToken() == JsonToken.START_ARRAY) {
                addresses = new ArrayList<Long>();
                while (p.nextToken() != JsonToken.END_ARRAY) {

                    // getLongValue needs a numeric token, so a string element makes it throw out
                    // of parse.
                    Long a = p.getLongValue();
                    if (a != null) {
                        addresses.add(a);
                    }
                }
            }
            instance.addressIds = addresses;
            return true;
        }

        return false;
    }

    public static DeleteAddressResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
