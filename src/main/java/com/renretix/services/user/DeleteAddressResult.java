/*
 * Holds the address ids from a delete response, filled from the addresses array and null when that
 * field is absent or not an array.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class DeleteAddressResult extends ServiceResponse  {


    ArrayList<Long> addressIds;


    @Override
    public String toString() {
        return "DeleteAddressResult [addressesId=" + addressIds + "]";
    }


    public ArrayList<Long> getAddressIds() {
        return addressIds;
    }

}
