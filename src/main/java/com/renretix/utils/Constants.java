package com.renretix.utils;

/**
 * Time limits, in minutes, shared by the screens.
 */
public class Constants {

	// Idle time after which a screen holding an order session backs out (30 minutes = 1,800,000 ms).
	public static final int TIMEOUT_DEFAULT_MINUTES = 30;

	// Idle time after which the favourites are reloaded.
	public static final int TWO_MINUTES = 2;
}
