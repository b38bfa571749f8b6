/*
 * Plain holder for a postal code and a street, filled by AddressInfoParser.
 */
package com.renretix.services.functions;

import com.renretix.services.ServiceResponse;

public class AddressInfo extends ServiceResponse {
    String postalCode;
    String street;
}
