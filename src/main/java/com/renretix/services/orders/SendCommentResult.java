/*
 * Response type for a sent review; it adds no fields to ServiceResponse.
 */
package com.renretix.services.orders;

import com.renretix.services.ServiceResponse;

public class SendCommentResult extends ServiceResponse {	
	public SendCommentResult()
	{
		
	}	
}
