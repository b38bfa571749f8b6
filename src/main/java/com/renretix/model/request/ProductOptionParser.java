package com.renretix.model.request;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes one option; the id travels under the key "productOption".
 */
public final class ProductOptionParser {
    /**
     * Parses a ProductOption object from the given <code>jp</code>.
     *
     * @param jp the JsonParser to use
     * @return the parsed ProductOption object or <code>null</code> if the current token is not <i>START_OBJECT</i>.
     * @throws IOException if reading from the parser fails
     */
    public static ProductOption parse(final JsonParser jp) throws IOException {
        JsonToken t;

        ProductOption object = new ProductOption();
        // The parser must already sit on the object start.
        t = jp.getCurrentToken();
        if (t != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }

        while ((t = jp.nextToken()) != JsonToken.END_OBJECT) {
            final String fieldname = jp.getCurrentName();
            // Advances to the field value before dispatch.
            t = jp.nextToken();

            parseField(object, fieldname, jp);

            // Skips any nested value left unread.
            jp.skipChildren();
        }

        return object;
    }

    /**
     * Parses a single field identified by given <code>name</code>.
     *
     * @param name the name of the field to parse and assign to the given <code>object</code>
     * @param jp   the underlying JsonParser to parse data from
     * @return <code>true</code> if the field was parsed and updated
     * <code>false</code> otherwise
     * @throws IOException if reading from the parser fails
     */
    public static boolean parseField(final ProductOption object, final String name, final JsonParser jp)
            throws IOException {
        // The JSON key "productOption" maps to the id field.
        if ("productOption".equals(name)) {
            object.id = jp.getLongValue();
            return true;
        }


        if ("amount".equals(name)) {
            object.amount = jp.getDoubleValue();
            return true;
        }

        if ("modifiesPrice".equals(name)) {
            object.modifiesPrice = jp.getBooleanValue();
            return true;
        }

        return false;
    }

    /**
     * Write mirrors parse: id goes out as "productOption", so a written option can be parsed back.
     */
    public static void write(final JsonGenerator g, final ProductOption jp, final boolean writeHeader) throws IOException {
        if (writeHeader)
            g.writeStartObject();

        if (jp.id != null) {
            g.writeNumberField("productOption", jp.id);
        }
        if (jp.amount != null) {
            g.writeNumberField("amount", jp.amount);
        }

        // Always written, since a primitive boolean has no absent state.
        g.writeBooleanField("modifiesPrice", jp.modifiesPrice);

        if (writeHeader)
            g.writeEndObject();
    }
}
