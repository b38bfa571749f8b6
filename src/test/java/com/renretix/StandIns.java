package com.renretix;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.api.ApiServer;

/**
 * What the tests and the start command share to reach the stand-ins: the API stand-in, started once on a
 * free loopback port with the app's URL settings pointed at it, calls to it, a tap while the API errs, and
 * the identity the Facebook stand-in signs in.
 */
public class StandIns {

    public static ApiServer start() {
        return ApiServer.startAndPointApp();
    }

    public static void facebookUser(String id, String name, String email) {
        com.facebook.Session.grantIdentity(id, name, email, "token-" + id);
    }

    /** Taps a view while the app's API address answers 404 for everything, as when the service errs. */
    public static void tapWithServiceError(Phone phone, String what) throws Exception {
        String api = com.renretix.services.ServiceUrls.apiV1Url;
        try {
            com.renretix.services.ServiceUrls.apiV1Url = api + "gone/";
            phone.tap(what);
        } finally {
            com.renretix.services.ServiceUrls.apiV1Url = api;
        }
    }

    /** One call to the API stand-in, as the app's clients send it (tests use it to set up their own data). */
    public static JSONObject api(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start().baseUrl() + "/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
