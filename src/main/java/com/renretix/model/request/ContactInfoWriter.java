/*
 * Serializes ContactInfo to JSON, either into a caller's generator or as a standalone string.
 */
package com.renretix.model.request;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;

public final class ContactInfoWriter {
    /**
     * With writeHeader false only the fields are written, so the caller must already have opened
     * an object. receivesSMS is always emitted and a null mobile or identityCard is left out, e.g.
     * {"receivesSMS":true,"mobile":"x"}.
     */
    public static void write(final JsonGenerator g, final ContactInfo jp, final boolean writeHeader) throws IOException {
        if (writeHeader)
            g.writeStartObject();

        g.writeBooleanField("receivesSMS", jp.receivesSms);
        if (jp.mobile != null) {
            g.writeStringField("mobile", jp.mobile);
        }
        if (jp.identityCard != null) {
            g.writeStringField("identityCard", jp.identityCard);
        }

        if (writeHeader)
            g.writeEndObject();
    }

    public static String toJson(final ContactInfo jp) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator g = new JsonFactory().createGenerator(writer);

        write(g, jp, true);
        // Closing flushes the buffered generator into the writer before its text is read.
        g.close();
        return writer.toString();
    }
}
