/*
 * Receives a service task's outcome: a response object, or a failure signal.
 */
package com.renretix.services;

public interface ServiceCallback<T> {
	public void onResult(T result);
	public void onFailure();
}
