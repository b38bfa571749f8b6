/*
 * Builds the form parameters for a message to the messages service. The kind named in params[0]
 * picks the fields. "city" and "restaurant" send the same four fields, "product" sends a fixed
 * report, and any other kind adds nothing.
 */
package com.renretix.services.messages;

import android.app.Activity;
import android.os.Build;

public class ContactMessageClient extends MessagesClient<ContactMessageResult> {

	public ContactMessageClient(Activity ctx) {
		super(ctx, ContactMessageResult.class);		
		clientName = "ContactMessageClient";
	}

	@Override
	protected String getOperation() {		
		// No operation segment is added for this client.
		return "";
	}

	@Override
	protected void buildParams(Object[] params) {

//		nuevo mensaje a una ciudad
//		params[0]= "city"    params[1]= userMail, params[2]= countryId, params[3]= mensaje
//		nuevo mensaje a un restaurante
//		params[0]= "restaurant"    params[1]= userMail, params[2]= countryId, params[3]= mensaje
//		reporte de producto
//		params[0]= "product"     params[1]= productName
		if (((String)params[0]).equals("city")) {
			// Stays empty if reading the device properties fails.
			String details = "";
			try {
				// Manufacturer, model and Android release joined by " - ", sent as extraInfo.
				details = Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.RELEASE;
			} catch (Exception ex) {	System.out.println(ex);	}

			// params[1] must be a String email, params[2] a Long country id and params[3] the
			// String text, or the casts throw.
			addParam("fromUserEmail", (String)params[1]);
			addParam("countryId", (Long)params[2]);
			addParam("text", (String)params[3]);
			addParam("extraInfo", details);
		}
		else if (((String)params[0]).equals("restaurant")) {
			String details = "";
			try {
				details = Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.RELEASE;
			} catch (Exception ex) {	System.out.println(ex);	}

			addParam("fromUserEmail", (String)params[1]);
			addParam("countryId", (Long)params[2]);
			addParam("text", (String)params[3]);
			addParam("extraInfo", details);
		}
		else if (((String)params[0]).equals("product")) {
			String details = "";
			try {
				details = Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.VERSION.RELEASE;
			} catch (Exception ex) {	System.out.println(ex);	}

			// A product report uses only the product name in params[1], sends badReview true, and
			// sends no email or country.
			addParam("badReview", true);
			addParam("text", "Hay un error en el producto " + (String)params[1]);
			addParam("extraInfo", details);
		}

	}

}
