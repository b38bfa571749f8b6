/*
 * Builds the getCoordinates GET request from three positional parameters: the country id and city
 * id as Long, and an Address whose street and door number are sent separately.
 */
package com.renretix.services.functions;

import android.app.Activity;

import com.renretix.model.Address;
import com.renretix.services.HttpMethod2;

public class GetCoordinatesClient extends FunctionsClientBase<GetCoordinatesResult> {

    public GetCoordinatesClient(Activity parent) {
        super(parent, GetCoordinatesResult.class);
        clientName = "GetCoordinatesClient";
    }

    @Override
    protected String getOperation() {
        return "getCoordinates";
    }

    @Override
    protected void buildParams(Object[] params) {
        Long countryId = (Long) params[0];
        Long cityId = (Long) params[1];
        // params[2] must be a non-null Address because its getters are called unconditionally, and
        // fewer than three parameters throw before any param is added.
        Address street = (Address) params[2];

        addParam("countryId", countryId);
        addParam("cityId", cityId);
        addParam("street", street.getStreet());
        addParam("number", street.getDoorNumber());
    }

    @Override
    public final HttpMethod2 getHttpMethod() {
        return HttpMethod2.GET;
    }
}
