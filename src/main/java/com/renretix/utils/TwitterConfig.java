package com.renretix.utils;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter settings: the app's consumer key and secret, the callback the authorisation page
 * returns to, and the twitter4j configuration built from them. Every Twitter client of the app
 * is made from getConfiguration(), so this is the one place to change where twitter4j connects.
 */
public class TwitterConfig {

	/**
	 * These are package-private, so only classes in com.renretix.utils read them.
	 */
	static final String CONSUMER_KEY = "renretix-android";
	static final String CONSUMER_SECRET = "renretix-android-secret";

	// The authorisation page redirects here with the oauth_verifier; TwitterWebActivity catches it.
	public static final String CALLBACK_URL = "renretix-twitter://callback";

	// Read by the screens as their session timeout, in minutes; the same value as
	// Constants.TIMEOUT_DEFAULT_MINUTES.
	public static final int resultsPerPage = Constants.TIMEOUT_DEFAULT_MINUTES;

	/**
	 * Each call builds a new Configuration. SessionStore builds its factory from it only once.
	 */
	public static Configuration getConfiguration() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		// Only the consumer key and secret are set. Every other setting keeps twitter4j's default.
		builder.setOAuthConsumerKey(CONSUMER_KEY);
		builder.setOAuthConsumerSecret(CONSUMER_SECRET);
		return builder.build();
	}
}
