package com.renretix;

import standin.api.ApiServer;

/**
 * What the tests and the start command share to reach the stand-ins: the API stand-in, started once on a
 * free loopback port with the app's URL settings pointed at it, and the identity the Facebook stand-in
 * signs in.
 */
public class StandIns {

    public static ApiServer start() {
        return ApiServer.startAndPointApp();
    }

    public static void facebookUser(String id, String name, String email) {
        com.facebook.Session.grantIdentity(id, name, email, "token-" + id);
    }
}
