package com.renretix.utils;

/**
 * Session timeout as read by the login screen; the same value as Constants.TIMEOUT_DEFAULT_MINUTES.
 */
public class AppConfig {

	/**
	 * A compile-time constant: classes reading it must be rebuilt when TIMEOUT_DEFAULT_MINUTES
	 * changes.
	 */
	public static final int sessionTimeoutMinutes = Constants.TIMEOUT_DEFAULT_MINUTES;
}
