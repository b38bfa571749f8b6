/*
 * Parses register and update responses with Jackson's streaming parser. parse walks the root
 * object's fields, and parseField maps access_token, hash and avatar to strings and id and
 * migrationId to Long values. Every other field is skipped by skipChildren.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RegisterUpdateUserResultParser {

    public static RegisterUpdateUserResult parse(JsonParser p) throws IOException {
        RegisterUpdateUserResult instance = new RegisterUpdateUserResult();

        // A root that is not an object is skipped whole and null is returned.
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

    public static boolean parseField(RegisterUpdateUserResult instance, String field, JsonParser p) throws IOException {
        if ("access_token".equals(field)) {

            // Checking for VALUE_NULL first makes "access_token": null store null rather than the
            // text null that getText would give.
            instance.accessToken = (p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText());
            return true;
        }

        if ("migrationId".equals(field)) {

            // getLongValue needs a numeric token, so a null or string migrationId, and likewise
            // id, throws out of parse.
            instance.migrationId = p.getLongValue();
            return true;
        }

        if ("avatar".equals(field)) {

            instance.avatar = (p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText());
            return true;
        }

        if ("id".equals(field)) {

            instance.id = p.getLongValue();

            return true;
        }

        if ("hash".equals(field)) {

            instance.hash = (p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText());
            return true;
        }

        return false;
    }

    public static RegisterUpdateUserResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
