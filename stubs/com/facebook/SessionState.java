// Stand-in for the Facebook SDK's SessionState (com.facebook.SessionState): the states a Session
// of the stand-in goes through.
package com.facebook;

/**
 * Lacks the SDK's CREATED, CREATED_TOKEN_LOADED and OPENING states.
 */
public enum SessionState {
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
