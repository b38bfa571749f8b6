/*
 * Parses a photo-upload response with Jackson's streaming parser: parse walks the root object's
 * fields, and parseField keeps only avatar as a string while skipChildren steps past all other
 * values. A root that is not an object yields null.
 */
package com.renretix.services.user;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UploadUserPhotoResultParser {

    public static UploadUserPhotoResult parse(JsonParser p) throws IOException {
        UploadUserPhotoResult instance = new UploadUserPhotoResult();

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

    public static boolean parseField(UploadUserPhotoResult instance, String field, JsonParser p) throws IOException {
        if ("avatar".equals(field)) {

            // Checking for VALUE_NULL first makes "avatar": null store null rather than the text
            // null.
            instance.avatar = (p.getCurrentToken() == JsonToken.VALUE_NULL ? null : p.getText());
            return true;
        }

        return false;
    }

    public static UploadUserPhotoResult parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createParser(json);
        p.nextToken();
        return parse(p);
    }

}
