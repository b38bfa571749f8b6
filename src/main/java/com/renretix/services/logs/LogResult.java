package com.renretix.services.logs;

import com.renretix.services.ServiceResponse;

/**
 * Holds the "status" text, which LogResultParser assigns directly through the package-private
 * field.
 */
public class LogResult extends ServiceResponse {
	String status;	

}
