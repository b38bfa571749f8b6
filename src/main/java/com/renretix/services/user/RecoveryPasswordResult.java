/*
 * Response type for a password recovery request, with no fields of its own.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

public class RecoveryPasswordResult extends ServiceResponse {

	
	public RecoveryPasswordResult() {
	}
	

}
