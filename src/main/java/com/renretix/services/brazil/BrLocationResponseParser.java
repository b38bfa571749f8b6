package com.renretix.services.brazil;

import com.c.a.a.f;
import com.c.a.a.i;
import com.d.a.a.a_2;
import com.renretix.model.Token;
import com.renretix.model.TokenParser;

import java.io.IOException;
import java.util.ArrayList;

public final class BrLocationResponseParser {
    /**
     * Returns null when the current token is not the start of an object.
     */
    public static BrLocationResponse parse(f jP) throws IOException {
        BrLocationResponse brLocationResponse = new BrLocationResponse();
        if (jP.c() != i.START_OBJECT) {
            jP.b();
            brLocationResponse = null;
        } else {
            while (jP.a() != i.END_OBJECT) {
                String fieldName = jP.d();
                jP.a();
                parseField(brLocationResponse, fieldName, jP);
                jP.b();
            }
        }
        return brLocationResponse;
    }

    /**
     * Only "data" is read. A non-array value leaves locations null, and null tokens are skipped.
     */
    public static boolean parseField(BrLocationResponse brLocationResponse, String fieldName, f jP) throws IOException {
        ArrayList<Token> arrayList = null;
        if (!"data".equals(fieldName)) {
            return false;
        }
        if (jP.c() == i.START_ARRAY) {
            arrayList = new ArrayList<>();
            while (jP.a() != i.END_ARRAY) {
                Token token = TokenParser.parseToken(jP);
                if (token != null) {
                    arrayList.add(token);
                }
            }
        }
        brLocationResponse.locations = arrayList;
        return true;
    }

    /**
     * Parses a whole JSON document; non-object content yields null.
     */
    public static BrLocationResponse parse(String content) throws IOException {
        f parser = a_2.a.a(content);
        parser.a();
        return parse(parser);
    }
}
