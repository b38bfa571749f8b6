/*
 * Reads one JSON user object from a Jackson streaming parser into a User, using the same
 * name-then-value loop as the other parsers. parseUserField writes the matching field. The
 * Addresses value is an array whose elements are handed one by one to AddressParser.parseAddress,
 * which leaves the parser on each element's last token so the next element can be reached.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class UserParser {

    /**
     * Non-object input yields null after skipChildren(). Each field is read and then skipChildren() is called, so
     * unhandled fields are skipped.
     */
    public static User parseUser(JsonParser jp) throws IOException {
        User user = new User();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;

        } else {
            // Stops on this object's END_OBJECT, the token the caller finds current on return.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                jp.nextToken();
                parseUserField(user, fieldName, jp);
                // After the Addresses array parseUserField already stands on END_ARRAY, so this
                // call does nothing; for other unread objects or arrays it jumps to their end.
                jp.skipChildren();
            }
            return user;
        }
    }

    public static boolean parseUserField(User user, String fieldName, JsonParser jp) throws IOException {
        if ("lastName".equals(fieldName)) {
            user.lastName = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("Addresses".equals(fieldName)) {
            // Stays null when the value is JSON null or any other non-array token, so
            // user.addresses is then null rather than empty.
            ArrayList<Address> iidArrayResult = null;
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                iidArrayResult = new ArrayList<Address>();
                // nextToken() moves to each element in turn. Elements that are not objects become null and
                // are dropped rather than added.
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    // parseAddress returns with the parser on the element's END_OBJECT, or on the
                    // end of a skipped non-object element, so the next nextToken reaches the
                    // following element.
                    Address iidArrayItem = AddressParser.parseAddress(jp);
                    if (iidArrayItem != null) {
                        iidArrayResult.add(iidArrayItem);
                    }
                }
            }
            user.addresses = iidArrayResult;
            return true;
        } else if ("avatar".equals(fieldName)) {
            user.avatar = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("facebookAutoShare".equals(fieldName)) {
            // Only JSON true or false are accepted; a null or string value makes Jackson throw and
            // aborts the user parse.
            user.facebookAutoShare = jp.getBooleanValue();
            return true;
        } else if ("receivesNewsletter".equals(fieldName)) {
            user.receivesNewsletter = jp.getBooleanValue();
            return true;
        } else if ("isNew".equals(fieldName)) {
            user.isNew = jp.getBooleanValue();
            return true;
        } else if ("receivesSMS".equals(fieldName)) {
            user.receivesSMS = jp.getBooleanValue();
            return true;
        } else if ("migrationId".equals(fieldName)) {
            // Read through getLongValue() into a Long field, as is id below.
            user.migrationId = jp.getLongValue();
            return true;
        } else if ("mobile".equals(fieldName)) {
            user.mobile = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("name".equals(fieldName)) {
            user.name = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("nickname".equals(fieldName)) {
            user.nickname = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("id".equals(fieldName)) {
            // getLongValue needs a numeric token; a JSON null makes Jackson throw instead of
            // leaving id null.
            user.id = jp.getLongValue();
            return true;
        } else if ("identityCard".equals(fieldName)) {
            user.identityCard = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("hash".equals(fieldName)) {
            user.hash = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("email".equals(fieldName)) {
            user.email = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("receivesReviewReminder".equals(fieldName)) {
            user.receivesReviewReminder = jp.getBooleanValue();
            return true;
        } else {
            // Unmatched names leave user untouched, and parseUser skips their values.
            return false;
        }
    }
}
