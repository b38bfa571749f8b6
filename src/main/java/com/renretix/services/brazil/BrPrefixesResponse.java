/*
 * Carries the street-type prefix strings that BrPrefixesResponseParser reads from the data array.
 */
package com.renretix.services.brazil;

import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class BrPrefixesResponse extends ServiceResponse {
	ArrayList<String> prefixes;
	
	public ArrayList<String> getPrefixes() {
		return prefixes;
	}
}
