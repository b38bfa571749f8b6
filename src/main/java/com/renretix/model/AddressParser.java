/*
 * Reads one JSON object from a Jackson streaming parser into an Address, one field at a time.
 * parseAddress expects the parser to sit on the object's opening token; each pass of its loop
 * takes a field name, moves to the value, hands both to parseAddressField and then skips any
 * nested value left unread. parseAddressField writes the matching package-private Address field
 * and passes the nested area value to NamedItemParser.
 */
package com.renretix.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddressParser {

    /**
     * Returns null after skipChildren() when the current token is not an object; otherwise fills fields until
     * END_OBJECT.
     */
    public static Address parseAddress(JsonParser jp) throws IOException {
        // Created before the token check, so a non-object input simply discards it.
        Address address = new Address();
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;

        } else {
            // When this loop ends the parser sits on the object's END_OBJECT, so the caller's next
            // nextToken moves past the whole address; UserParser relies on that when reading an
            // array of addresses.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String fieldName = jp.getCurrentName();
                // Moves from the field name onto its value; every branch of parseAddressField
                // reads that current token.
                jp.nextToken();
                parseAddressField(address, fieldName, jp);
                // Acts only when the current token opens an object or array, jumping to its
                // matching end; after a scalar it leaves the parser where it is.
                jp.skipChildren();
            }
            return address;
        }
    }

    public static boolean parseAddressField(Address address, String fieldName, JsonParser jp) throws IOException {
        if ("area".equals(fieldName)) {
            // NamedItemParser.parse receives the parser positioned on the area value, and
            // parseAddress's skipChildren runs after it returns.
            address.area = NamedItemParser.parse(jp);
            return true;
        } else if ("zipCode".equals(fieldName)) {
            // A JSON null gives a null field; any other scalar is stored as its text, for example
            // the number 11200 becomes "11200".
            address.zipCode = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("notes".equals(fieldName)) {
            address.notes = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("latitude".equals(fieldName)) {
            address.latitude = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("corner".equals(fieldName)) {
            address.corner = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("cityName".equals(fieldName)) {
            address.cityName = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("doorNumber".equals(fieldName)) {
            address.doorNumber = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("phone".equals(fieldName)) {
            address.phone = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("street".equals(fieldName)) {
            address.street = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("alias".equals(fieldName)) {
            address.alias = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("id".equals(fieldName)) {
            // id is read with getLongValue() into a Long.
            address.id = jp.getLongValue();
            return true;
        } else if ("complement".equals(fieldName)) {
            address.complement = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else if ("longitude".equals(fieldName)) {
            address.longitude = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
            return true;
        } else {
            // Unknown names return false; parseAddress then skips them through skipChildren().
            return false;
        }
    }

}
