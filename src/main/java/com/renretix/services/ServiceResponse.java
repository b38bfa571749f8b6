/*
 * Base for service responses: a status code, 200 unless set otherwise, plus an optional message.
 */
package com.renretix.services;

public abstract class ServiceResponse {
	public int statusCode = 200;
    public String message;
}
