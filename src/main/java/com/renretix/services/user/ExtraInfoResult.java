/*
 * Response with order, address and favourite counts, an email-modification flag and an address
 * list, filled by ExtraInfoResultParser; the Integer counts stay null when the JSON omits them,
 * the flag stays false.
 */
package com.renretix.services.user;

import com.renretix.model.Address;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class ExtraInfoResult extends ServiceResponse {

	Integer ordersCount;
	Integer addressesCount;
	Integer favoritesCount;
	boolean emailModificationAvailable;
	ArrayList<Address> addresses;

	public ExtraInfoResult() {

	}

	public Integer getFavoritesCount() {
		return favoritesCount;
	}
	
	public Integer getAddressesCount() {
		return addressesCount;
	}
	
	public boolean isEmailModificationAvailable() {
		return emailModificationAvailable;
	}
	
	public Integer getOrdersCount() {
		return ordersCount;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}
}
