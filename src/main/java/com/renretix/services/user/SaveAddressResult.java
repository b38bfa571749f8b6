/*
 * Holds the id of the saved address, taken from the response's id field; it is null when the
 * response has no id.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

public class SaveAddressResult extends ServiceResponse  {

    Long addressId;


    @Override
    public String toString() {
        return "SaveAddressResult [addressResult=" + getAddressId().toString() + "]";
    }


    public Long getAddressId() {
        return addressId;
    }

}
