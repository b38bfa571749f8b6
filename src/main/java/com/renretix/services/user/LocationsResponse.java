package com.renretix.services.user;

import com.renretix.model.Address;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

/**
 * The user's saved addresses, read by DataResultParser from "data"; null when no list came back.
 */
public class LocationsResponse extends ServiceResponse {

	/**
	 * Package-private so DataResultParser, in the same package, can fill it.
	 */
	ArrayList<Address> data;

	public ArrayList<Address> getAddresses() {
		return data;
	}

	@Override
	public String toString() {
		return "LocationsResponse [addresses=" + data + "]";
	}

	/**
	 * The same list as getAddresses under a second name; both return null when no list came back.
	 */
	public ArrayList<Address> getLocations() {
		return data;
	}
}
