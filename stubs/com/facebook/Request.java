// Stand-in for the Facebook SDK's Request (com.facebook.Request). No Facebook service is reached:
// a POST to "<id>/feed" through an open session keeps what it was asked to post (POSTED) and
// answers success with the new post's id; a GET of "me" answers the signed-in identity; without an
// open session, or for any other path, it answers an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    /** A post that a Request made, with the parameters it was asked to post. */
    public static final class Posted {
        public final Bundle params;

        Posted(Bundle params) {
            this.params = params;
        }
    }

    /** Everything posted, oldest first. */
    public static final List<Posted> POSTED = Collections.synchronizedList(new ArrayList<Posted>());

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    Callback getCallback() {
        return callback;
    }

    /**
     * Package-private here; the SDK's executeAndWait is public.
     */
    Response executeAndWait() {
        if (session == null || !session.isOpened() || session.user() == null) {
            return new Response(null, new FacebookRequestError()); // no active access token
        }
        Session.Identity user = session.user();
        String path = graphPath.startsWith("me/") ? user.userId + graphPath.substring(2) : graphPath;
        try {
            JSONObject json = new JSONObject();
            if (httpMethod == HttpMethod.POST && path.equals(user.userId + "/feed")) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return new Response(null, new FacebookRequestError()); // publishing not granted
                }
                synchronized (POSTED) {
                    POSTED.add(new Posted(new Bundle(parameters)));
                    // The post number is POSTED's size over all users, not an id from Facebook:
                    // the first post made gives "<userId>_1".
                    json.put("id", user.userId + "_" + POSTED.size());
                }
            } else if (httpMethod == HttpMethod.GET && (path.equals("me") || path.equals(user.userId))) {
                json.put("id", user.userId);
                json.put("name", user.name);
                json.put("email", user.email);
            } else {
                return new Response(null, new FacebookRequestError()); // unknown path
            }
            return new Response(new GraphObject(json), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError());
        }
    }
}
