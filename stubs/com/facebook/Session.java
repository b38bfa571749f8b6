// Stand-in for the Facebook SDK's Session (com.facebook.Session), for sign-in and sharing. No
// Facebook service is reached and no login screen is shown: a session opens only for the identity
// that the start command or a test gives with grantIdentity(...); with none, opening fails as a
// user cancel (the callback sees CLOSED_LOGIN_FAILED). That user grants the publish permission
// when it is asked for. Callbacks are posted to the main thread, as the SDK answers after its
// login screen.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    /** The identity the phone's user signs in with (null: the user cancels every login). */
    static volatile Identity identity;
    private static Session activeSession;

    private final Identity user;
    private final StatusCallback callback;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;

    private Session(Identity user, StatusCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    /**
     * Sets the Facebook user who signs in when the app opens a session (the start command's or a
     * test's part of the phone's user); a null userId takes it away, so logins are cancelled again.
     */
    public static void grantIdentity(String userId, String name, String email, String accessToken) {
        identity = userId == null ? null : new Identity(userId, name, email, accessToken);
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * allowLoginUI is ignored. The SDK returns null when no token is cached and login UI is not
     * allowed; this one always makes and activates a session.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Identity user = identity;
        Session session = new Session(user, callback);
        synchronized (Session.class) {
            activeSession = session;
        }
        if (user != null) {
            session.permissions.add("public_profile");
            session.permissions.add("email");
            session.state = SessionState.OPENED;
            session.notifyState(null);
        } else {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            session.notifyState(new Exception("User canceled log in."));
        }
        return session;
    }

    public final String getAccessToken() {
        return user != null && isOpened() ? user.accessToken : null;
    }

    public final SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /** Signs out: the session closes and its token and permissions are gone. */
    public final void closeAndClearTokenInformation() {
        permissions.clear();
        state = SessionState.CLOSED;
        notifyState(null);
    }

    /** The signed-in user grants the asked permissions; the session's callback hears of it. */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
        }
        // Every asked permission is granted at once, while in the SDK the user may decline some.
        for (String p : request.permissions) {
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
        state = SessionState.OPENED_TOKEN_UPDATED;
        notifyState(null);
    }

    /** No login screen of this stand-in is ever pending, so no result is its own. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    Identity user() {
        return user;
    }

    private void notifyState(final Exception exception) {
        if (callback == null) {
            return;
        }
        final SessionState now = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, now, exception);
            }
        });
    }

    static final class Identity {
        final String userId;
        final String name;
        final String email;
        final String accessToken;

        Identity(String userId, String name, String email, String accessToken) {
            this.userId = userId;
            this.name = name;
            this.email = email;
            this.accessToken = accessToken;
        }
    }
}
