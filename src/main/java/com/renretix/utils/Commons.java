package com.renretix.utils;

/**
 * Refresh limit of the order list.
 */
public class Commons {

	// Minutes after which My Orders reloads its list on resume.
	public static final int MAX_REFRESH_MINUTES = 5;
}
