package com.renretix.model;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class TokenParser {

    public static Token parseToken(f jp) throws IOException {
        Token token = new Token();
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;

        } else {
            while (jp.a() != i.END_OBJECT) {
                String fieldName = jp.d();
                jp.a();
                parseTokenField(token, fieldName, jp);
                jp.b();
            }
            return token;
        }
    }

    /**
     * Recognises no field, so every field is skipped and parseToken returns a Token whose value
     * stays null.
     */
    public static boolean parseTokenField(Token token, String fieldName, f jp) throws IOException {
        return false;
    }
}
