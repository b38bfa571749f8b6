/*
 * Serializes an OrderRequest to JSON and nests the tracking data and each order line through their
 * own writers. Keys come out in the fixed order of the write calls, not in field declaration
 * order, and every null field is left out.
 */
package com.renretix.model.request;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.StringWriter;

public final class OrderRequestWriter {
	/**
	 * Pass writeHeader false only when the caller has already opened the enclosing object.
	 */
	public static void write(JsonGenerator g, final OrderRequest jp, boolean writeHeader) throws IOException {
		if (writeHeader)
			g.writeStartObject();

		if (jp.applicationVersion != null) {
			g.writeStringField("applicationVersion", jp.applicationVersion);
		}
		
		if (jp.address != null) {
			g.writeNumberField("address", jp.address);
		}
		if (jp.notes != null) {
			g.writeStringField("notes", jp.notes);
		}

		if (jp.discountNotes != null) {
			g.writeStringField("discountNotes", jp.discountNotes);
		}
		
		// Tracking data goes out under the key data, as a nested object because the header flag
		// passed is true.
		if (jp.trackingData != null) {
			g.writeFieldName("data");
			TrackingDataWriter.write(g, jp.trackingData, true);
		}
		

		if (jp.clientGuid != null) {
			g.writeStringField("clientGuid", jp.clientGuid);
		}

		if (jp.repeatedOrderId != null) {
			g.writeNumberField("repeatedOrderId", jp.repeatedOrderId);
		}

		if (jp.restaurant != null) {
			g.writeNumberField("restaurant", jp.restaurant);
		}
		
		if (jp.pickup != null) {
			g.writeBooleanField("pickup", jp.pickup);
		}

		if (jp.discount != null) {
			g.writeNumberField("discount", jp.discount);
		}

		if (jp.paymentAmount != null) {
			g.writeNumberField("paymentAmount", jp.paymentAmount);
		}

		if (jp.totalAmount != null) {
			g.writeNumberField("totalAmount", jp.totalAmount);
		}

		if (jp.addressPhone != null) {
			g.writeStringField("addressPhone", jp.addressPhone);
		}

		if (jp.paymentNotes != null) {
			g.writeStringField("paymentNotes", jp.paymentNotes);
		}
		if (jp.application != null) {
			g.writeStringField("application", jp.application);
		}
		if (jp.paymentMethod != null) {
			g.writeNumberField("paymentMethod", jp.paymentMethod);
		}
		if (jp.amountNoDiscount != null) {
			g.writeNumberField("amountNoDiscount", jp.amountNoDiscount);
		}
		if (jp.shippingAmount != null) {
			g.writeNumberField("shippingAmount", jp.shippingAmount);
		}
		// Order lines go out under the key details. Because orderDetails starts as an empty list,
		// the key appears as [] unless it was set to null, and null lines are skipped.
		if (jp.orderDetails != null) {
			g.writeFieldName("details");
			g.writeStartArray();
			for (com.renretix.model.request.OrderDetailRequest element : jp.orderDetails)
				if (element != null) {
					com.renretix.model.request.OrderDetailRequestWriter.write(g, element,true);
				}
			g.writeEndArray();
		}

		// The delivery date is sent as the caller's string, unparsed.
		if (jp.deliveryDate != null) {
			g.writeStringField("deliveryDate",jp.deliveryDate);
		}
		
		if (writeHeader)
			g.writeEndObject();
	}

	public static String toJson(final OrderRequest jp) throws IOException {
		StringWriter writer = new StringWriter();
		JsonGenerator g = new JsonFactory().createGenerator(writer);

		write(g, jp, true);
		// Closing flushes buffered output; reading the writer before that could return partial
		// JSON.
		g.close();
		return writer.toString();
	}
}
