package com.renretix.model;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class SystemLoginParser {

    /**
     * Returns null after b() for non-object input; otherwise reads each field and calls b() after
     * it, so unknown fields are skipped.
     */
    public static SystemLogin parseSystemLogin(f jp) throws IOException {
        SystemLogin systemLogin = new SystemLogin();
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;

        } else {
            while (jp.a() != i.END_OBJECT) {
                String fieldName = jp.d();
                jp.a();
                parseSystemLoginField(systemLogin, fieldName, jp);
                jp.b();
            }
            return systemLogin;
        }
    }

    /**
     * Strings accept JSON null. The flags are read with n(). Keys match case-sensitively, so
     * "APIToken" and "APITokenType" must arrive in exactly that case.
     */
    public static boolean parseSystemLoginField(SystemLogin systemLogin, String fieldName, f jp) throws IOException {
        if ("portugueseMessage".equals(fieldName)) {
            systemLogin.portugueseMessage = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("minimumVersion".equals(fieldName)) {
            systemLogin.minimumVersion = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("blockApplication".equals(fieldName)) {
            systemLogin.blockApplication = jp.n();
            return true;
        } else if ("amplitudeKey".equals(fieldName)) {
            systemLogin.amplitudeKey = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("blockByVersion".equals(fieldName)) {
            systemLogin.blockByVersion = jp.n();
            return true;
        } else if ("version".equals(fieldName)) {
            systemLogin.version = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("countryEnabledSms".equals(fieldName)) {
            systemLogin.countryEnabledSms = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("amplitude".equals(fieldName)) {
            systemLogin.amplitude = jp.n();
            return true;
        } else if ("countryEnableExitPoll".equals(fieldName)) {
            systemLogin.countryEnableExitPoll = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("lastOrderConfirmed".equals(fieldName)) {
            systemLogin.lastOrderConfirmed = jp.n();
            return true;
        } else if ("APIToken".equals(fieldName)) {
            // "APIToken" maps to apiToken, and "APITokenType" below maps to apiTokenType.
            systemLogin.apiToken = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("APITokenType".equals(fieldName)) {
            systemLogin.apiTokenType = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("spanishMessage".equals(fieldName)) {
            systemLogin.spanishMessage = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else {
            // Unknown names return false and change nothing.
            return false;
        }
    }
}
