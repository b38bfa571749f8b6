/*
 * Writes one OrderDetailRequest as JSON fields and skips every null field.
 */
package com.renretix.model.request;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class OrderDetailRequestWriter {
	/**
	 * Pass writeHeader false only when the generator already has an open object to add to.
	 */
	public static void write(JsonGenerator g, final OrderDetailRequest jp, boolean writeHeader) throws IOException {
		if (writeHeader)
			g.writeStartObject();

		if (jp.unitPrice != null) {
			g.writeNumberField("unitPrice", jp.unitPrice);
		}
		if (jp.product != null) {
			g.writeNumberField("product", jp.product);
		}
		if (jp.notes != null) {
			g.writeStringField("notes", jp.notes);
		}
		if (jp.quantity != null) {
			g.writeNumberField("quantity", jp.quantity);
		}
		if (jp.subtotal != null) {
			g.writeNumberField("subtotal", jp.subtotal);
		}
		// Each non-null group becomes its own nested object through OptionGroupParser.write. Null
		// elements are dropped, and an empty list still yields "optionGroups":[].
		if (jp.optionGroups != null) {
			g.writeFieldName("optionGroups");
			g.writeStartArray();
			for (com.renretix.model.request.OptionGroup element : jp.optionGroups)
				if (element != null) {
					com.renretix.model.request.OptionGroupParser.write(g, element,true);
				}
			g.writeEndArray();
		}

		if (writeHeader)
			g.writeEndObject();
	}
}
