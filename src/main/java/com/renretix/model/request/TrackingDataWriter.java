/*
 * Writes TrackingData as JSON and omits each null string.
 */
package com.renretix.model.request;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;

public final class TrackingDataWriter {
    /**
     * With writeHeader true and both fields null the output is {}; OrderRequestWriter calls this
     * with true after writing the data key.
     */
    public static void write(JsonGenerator g, final TrackingData jp, boolean writeHeader) throws IOException {
        if (writeHeader)
            g.writeStartObject();

        if (jp.gclid != null) {
            g.writeStringField("gclid", jp.gclid);
        }
        if (jp.tracking != null) {
            g.writeStringField("tracking", jp.tracking);
        }

        if (writeHeader)
            g.writeEndObject();
    }

    public static String toJson(final TrackingData jp) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator g = new JsonFactory().createGenerator(writer);

        write(g, jp, true);
        // Closing flushes the generator so the writer holds the full text.
        g.close();
        return writer.toString();
    }

}
