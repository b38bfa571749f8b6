/*
 * POST request to myOrders carrying an OrderRequest and a ContactInfo, each written to JSON by its
 * writer and added as a JSONObject parameter.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.model.request.ContactInfo;
import com.renretix.model.request.ContactInfoWriter;
import com.renretix.model.request.OrderRequest;
import com.renretix.model.request.OrderRequestWriter;
import com.renretix.services.HttpMethod2;

import org.json.JSONObject;

public class RegisterOrderClient extends UserClient<RegisterOrderResult> {

	public RegisterOrderClient(Activity activity) {
		super(activity, RegisterOrderResult.class);
		clientName = "RegisterOrderClient";
	}

	@Override
	protected String getOperation() {
		return "myOrders";
	}

	@Override
	protected void buildParams(Object[] p) {
		OrderRequest orderRequest = (OrderRequest) p[0];
		ContactInfo contactInfo = (ContactInfo) p[1];

		// Both conversions share one try block, so a failure on the order also drops the user
		// object; the exception is printed and the request is still built.
		try {
			String orderStr = OrderRequestWriter.toJson(orderRequest);
			JSONObject jObjectData = new JSONObject(orderStr);
			addParam("order", jObjectData);

			String contactInfoStr = ContactInfoWriter.toJson(contactInfo);
			JSONObject jObjectData2 = new JSONObject(contactInfoStr);
			addParam("user", jObjectData2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final HttpMethod2 getHttpMethod() {
		return HttpMethod2.POST;
	}
}
