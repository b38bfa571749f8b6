package com.renretix.utils;

/**
 * Session timeout as read by the address form; the same value as Constants.TIMEOUT_DEFAULT_MINUTES.
 */
public class SessionParameters {

	/**
	 * The value is in minutes, the same unit as Constants.TIMEOUT_DEFAULT_MINUTES.
	 */
	public static final int sessionTime = Constants.TIMEOUT_DEFAULT_MINUTES;
}
