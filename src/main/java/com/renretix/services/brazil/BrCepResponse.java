/*
 * Holds the Address2 entries that BrCepResponseParser reads from the response's data array.
 */
package com.renretix.services.brazil;

import com.renretix.model.Address2;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class BrCepResponse extends ServiceResponse {
	ArrayList<Address2> ceps;
	
	public ArrayList<Address2> getCeps() {
		return ceps;
	}
}
