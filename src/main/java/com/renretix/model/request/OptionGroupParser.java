package com.renretix.model.request;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes option groups in the same format, so output can be parsed back.
 */
public final class OptionGroupParser {
    /**
     * Parses an OptionGroup object from the given <code>jp</code>.
     *
     * @param jp the JsonParser to use
     * @return the parsed OptionGroup object or <code>null</code> if the current token is not <i>START_OBJECT</i>.
     * @throws IOException if reading from the parser fails
     */
    public static OptionGroup parse(final JsonParser jp) throws IOException {
        JsonToken t;

        OptionGroup object = new OptionGroup();
        // Expects to be on the object start already.
        t = jp.getCurrentToken();
        if (t != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }

        while ((t = jp.nextToken()) != JsonToken.END_OBJECT) {
            final String fieldname = jp.getCurrentName();
            // Moves onto the value so parseField reads it.
            t = jp.nextToken();

            parseField(object, fieldname, jp);

            // Skips unconsumed nested values to keep the loop aligned on keys.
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
    public static boolean parseField(final OptionGroup object, final String name, final JsonParser jp)
            throws IOException {
        if ("quantity".equals(name)) {
            // Stored into a primitive int.
            object.quantity = jp.getIntValue();
            return true;
        }


        if ("productOptionGroup".equals(name)) {
            object.productOptionGroup = jp.getLongValue();
            return true;
        }

        if ("options".equals(name)) {
            java.util.ArrayList<ProductOption> arr = null;
            // A non-array value leaves options null.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                arr = new java.util.ArrayList<ProductOption>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    ProductOption element = ProductOptionParser.parse(jp);
                    if (element != null) {
                        arr.add(element);
                    }
                }
            }
            object.options = arr;
            return true;
        }

        return false;
    }

	public static void write(final JsonGenerator g, final OptionGroup jp, final boolean writeHeader) throws IOException {
		if (writeHeader)
			g.writeStartObject();

		// Always written, because quantity has no null state; 0 is sent when it was never set.
		g.writeNumberField("quantity", jp.quantity);

		if (jp.productOptionGroup != null) {
			g.writeNumberField("productOptionGroup", jp.productOptionGroup);
		}
		// Null options are omitted; null entries in the list are skipped.
		if (jp.options != null) {
			g.writeFieldName("options");
			g.writeStartArray();
			for (ProductOption element : jp.options)
				if (element != null) {
					ProductOptionParser.write(g, element,true);
				}
			g.writeEndArray();
		}

		if (writeHeader)
			g.writeEndObject();
	}
}
