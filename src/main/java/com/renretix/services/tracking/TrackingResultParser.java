/*
 * Streaming Jackson parser that builds a TrackingResult from a JSON object. parse(String) creates
 * a parser, moves onto the first token and calls parse(JsonParser), which walks the object's
 * members and hands each to parseField. parseField copies the eight known string members and
 * returns false for any other name.
 */
package com.renretix.services.tracking;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TrackingResultParser {
    public static TrackingResult parse(JsonParser parser) throws IOException {
        TrackingResult instance = new TrackingResult();
        JsonParser jp = parser;
        // A root that is not an object, such as an array, is skipped and yields null instead of an
        // empty result.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }

        // continue parsing objects as long as we find tokens to parse
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            // Moves from the member name to its value so parseField reads the value token.
            jp.nextToken();
            parseField(instance, name, jp);
            // For an object or array value this jumps to its matching end, so the loop resumes at
            // the next member name; for scalars it does nothing.
            jp.skipChildren();
        }

        return instance;
    }

    public static boolean parseField(TrackingResult result, String field,
                                     JsonParser jp) throws IOException {
        if ("app".equals(field)) {
            // A JSON null stores null; any other token, including numbers and booleans, is stored
            // as its text, so 5 becomes "5".
            result.app = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("gclid".equals(field)) {
            result.gclid = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("campaignCategory".equals(field)) {
            result.campaignCategory = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("adGroup".equals(field)) {
            result.adGroup = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("campaignSource".equals(field)) {
            result.campaignSource = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("keyword".equals(field)) {
            result.keyword = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("campaignName".equals(field)) {
            result.campaignName = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else if ("device".equals(field)) {
            result.device = JsonToken.VALUE_NULL != jp.getCurrentToken() ? jp.getText() : null;
            return true;
        } else {
            return false;
        }
    }

    public static TrackingResult parse(String json) throws IOException {
        // Advances onto the root token before parse(JsonParser) checks it.
        JsonParser parser = new JsonFactory().createParser(json);
        parser.nextToken();
        return parse(parser);
    }
}
