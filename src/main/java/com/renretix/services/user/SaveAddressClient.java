/*
 * Creates or updates a saved address: with update false it POSTs to myAddresses, and with update
 * true it PUTs to myAddresses/{id} and also sends the id as a parameter. buildParams reads eleven
 * positional arguments, converts the coordinates to numbers and adds the rest as given.
 */
package com.renretix.services.user;

import android.app.Activity;

import com.renretix.services.HttpMethod2;

/**
 * Client for API call "/myAddresses" with HTTP POST (new) or PUT (update) method
 */
public class SaveAddressClient extends UserClient<SaveAddressResult> {

    boolean update = false;
    Long addressId = (long)0;

    public SaveAddressClient(Activity activity, boolean update) {
        super(activity, SaveAddressResult.class);
        this.update = update;
        this.clientName = "SaveAddressClient";
    }

    @Override
    protected String getOperation() {
        return (update ? "myAddresses/" + addressId : "myAddresses");
    }

    @Override
    protected void buildParams(Object[] params) {
        // params[0] is read and stored in both modes; only the update path and the id parameter
        // use it.
        addressId = (Long)params[0];
        String street = (String)params[1];
        String number = (String)params[2];
        String info = (String)params[3];
        String latitudestr  = (String)params[4];
        String longitudestr  = (String)params[5];
        String phone = (String)params[6];
        Long area = (Long)params[7];
        String zipcode  = (String)params[8];
        String corner  = (String)params[9];
        String notes  = (String)params[10];

        Double latitude = 0.0;
        Double longitude = 0.0;
        // Both coordinate strings must be present to be parsed; if either is null, both are sent
        // as 0.0. For example "-34.9" and "-56.1" become -34.9 and -56.1, and text that is not a
        // number makes Double.valueOf throw NumberFormatException.
        if (latitudestr != null && longitudestr != null) {
            latitude = Double.valueOf(latitudestr);
            longitude = Double.valueOf(longitudestr);
        }

        if (this.update) { 
            addParam("id", addressId);
        }
        addParam("street", street);
        addParam("doorNumber", number);
        addParam("complement", info);
        addParam("latitude", latitude);
        addParam("longitude", longitude);
        addParam("phone", phone);
        addParam("area", area);
        addParam("zipCode", zipcode);
        addParam("corner", corner);
        addParam("notes", notes);
    }

	@Override
	public final HttpMethod2 getHttpMethod() {
        return update ? HttpMethod2.PUT : HttpMethod2.POST;
	}

}
