package com.renretix.utils;

import android.content.Context;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Keeps the Twitter sign-in of the running app: the factory built from TwitterConfig, the client
 * used for the sign-in, and the request token the authorisation page was opened with. Logging
 * out clears it.
 */
public class SessionStore {

	private static SessionStore instance;

	private final TwitterFactory twitterFactory;
	private Twitter twitter;
	private RequestToken requestToken;

	private SessionStore() {
		twitterFactory = new TwitterFactory(TwitterConfig.getConfiguration());
	}

	/**
	 * The context is not used. One store serves the whole process and is made on the first call.
	 */
	public static synchronized SessionStore getInstance(Context context) {
		if (instance == null) {
			instance = new SessionStore();
		}
		return instance;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	public synchronized Twitter getTwitter() {
		// The client is made lazily, so after clear() the next call gets a fresh client that holds
		// no access token.
		if (twitter == null) {
			twitter = twitterFactory.getInstance();
		}
		return twitter;
	}

	/**
	 * The request token of the current sign-in, asked for (with TwitterConfig.CALLBACK_URL) on
	 * first use; null when Twitter cannot be reached.
	 */
	public synchronized RequestToken getRequestToken() {
		// When the request fails, the token stays null, so the next call asks Twitter again.
		if (requestToken == null) {
			try {
				requestToken = getTwitter().getOAuthRequestToken(TwitterConfig.CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				// The client already holds an access token, so no new sign-in can start.
				e.printStackTrace();
			}
		}
		return requestToken;
	}

	public synchronized void setAccessToken(AccessToken accessToken) {
		// The token goes through getTwitter(), so one set after clear() lands on a new client.
		getTwitter().setOAuthAccessToken(accessToken);
	}

	/**
	 * Forgets the client and its tokens, so the next sign-in starts afresh.
	 */
	public synchronized void clear() {
		// Both fields are cleared together. A kept client would still hold its access token and
		// block the next request token.
		twitter = null;
		requestToken = null;
	}
}
