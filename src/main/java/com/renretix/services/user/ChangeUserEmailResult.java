/*
 * Adds no fields to ServiceResponse, so an email change returns only the base response data.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

public class ChangeUserEmailResult extends ServiceResponse  {

}
