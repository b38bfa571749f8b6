/*
 * Adds no fields to ServiceResponse, so a password change returns only the base response data.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

public class ChangeUserPasswordResult extends ServiceResponse  {

}
