/*
 * Reads the JSON login settings object from a Jackson streaming parser into a SystemLogin.
 * parseSystemLogin walks the object's fields in order and moves the parser onto each value before
 * calling parseSystemLoginField, which writes the one matching field and reports whether it knew
 * the name.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SystemLoginParser {

    /**
     * Returns null after skipChildren() for non-object input; otherwise reads each field and calls skipChildren() after
     * it, so unknown fields are skipped.
     */
    public static SystemLogin parseSystemLogin(JsonParser jp) throws IOException {
        // Created before the token check; a non-object input discards it, and the caller gets
        // null.
        SystemLogin systemLogin = new SystemLogin();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;

        } else {
            // Each pass begins on a field name; the loop stops on the END_OBJECT that closes this
            // object, which is still the current token on return.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                // After this call the current token is the value, which each branch of
                // parseSystemLoginField reads.
                jp.nextToken();
                parseSystemLoginField(systemLogin, fieldName, jp);
                jp.skipChildren();
            }
            return systemLogin;
        }
    }

    /**
     * Strings accept JSON null. The flags are read with getBooleanValue(). Keys match case-sensitively, so
     * "APIToken" and "APITokenType" must arrive in exactly that case.
     */
    public static boolean parseSystemLoginField(SystemLogin systemLogin, String fieldName, JsonParser jp) throws IOException {
        if ("portugueseMessage".equals(fieldName)) {
            // A JSON null stores null; a number or boolean is stored as its text, for example true
            // becomes "true".
            systemLogin.portugueseMessage = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("minimumVersion".equals(fieldName)) {
            systemLogin.minimumVersion = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("blockApplication".equals(fieldName)) {
            // getBooleanValue accepts only JSON true or false; any other token, null included,
            // makes Jackson throw and ends the whole parse.
            systemLogin.blockApplication = jp.getBooleanValue();
            return true;
        } else if ("amplitudeKey".equals(fieldName)) {
            systemLogin.amplitudeKey = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("blockByVersion".equals(fieldName)) {
            systemLogin.blockByVersion = jp.getBooleanValue();
            return true;
        } else if ("version".equals(fieldName)) {
            systemLogin.version = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("countryEnabledSms".equals(fieldName)) {
            // Kept as one string; SystemLogin.getEnabledCountries splits it on commas later.
            systemLogin.countryEnabledSms = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("amplitude".equals(fieldName)) {
            systemLogin.amplitude = jp.getBooleanValue();
            return true;
        } else if ("countryEnableExitPoll".equals(fieldName)) {
            systemLogin.countryEnableExitPoll = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("lastOrderConfirmed".equals(fieldName)) {
            systemLogin.lastOrderConfirmed = jp.getBooleanValue();
            return true;
        } else if ("APIToken".equals(fieldName)) {
            // Stored in apiToken, which getApiToken and getAccessToken both return.
            systemLogin.apiToken = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("APITokenType".equals(fieldName)) {
            systemLogin.apiTokenType = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("spanishMessage".equals(fieldName)) {
            systemLogin.spanishMessage = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else {
            // Unknown names leave systemLogin untouched; parseSystemLogin ignores this false and
            // skips the value.
            return false;
        }
    }
}
