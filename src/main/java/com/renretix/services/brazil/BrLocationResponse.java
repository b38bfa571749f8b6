/*
 * Holds the Token list that BrLocationResponseParser reads from a response's data array.
 */
package com.renretix.services.brazil;

import com.renretix.model.Token;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class BrLocationResponse extends ServiceResponse {
	ArrayList<Token> locations;
}
