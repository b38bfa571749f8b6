// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook.FacebookRequestError): that a
// Request of the stand-in failed.
package com.facebook;

public final class FacebookRequestError {

    /**
     * Carries no error code or message, unlike the SDK's error.
     */
    FacebookRequestError() {
    }
}
