package com.renretix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks.
 */
public class NetworkUtils {

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null; that counts as no network.
		if (manager == null) {
			return false;
		}
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network, as in airplane mode, gives null and so false.
		return network != null && network.isConnected();
	}
}
