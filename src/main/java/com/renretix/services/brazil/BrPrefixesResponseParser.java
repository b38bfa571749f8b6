package com.renretix.services.brazil;

import com.c.a.a.f;
import com.c.a.a.i;
import com.d.a.a.a_2;

import java.io.IOException;
import java.util.ArrayList;

public final class BrPrefixesResponseParser {
    /**
     * Returns null when the current token is not the start of an object.
     */
    public static BrPrefixesResponse parse(f jP) throws IOException {
        BrPrefixesResponse brPrefixesResponse = new BrPrefixesResponse();
        if (jP.c() != i.START_OBJECT) {
            jP.b();
            brPrefixesResponse = null;
        } else {
            while (jP.a() != i.END_OBJECT) {
                String fieldName = jP.d();
                jP.a();
                parseField(brPrefixesResponse, fieldName, jP);
                jP.b();
            }
        }
        return brPrefixesResponse;
    }

    /**
     * Only "data" is read. A non-array value gives null, and an array gives a list, possibly
     * empty.
     */
    public static boolean parseField(BrPrefixesResponse brPrefixesResponse, String fieldName, f jP) throws IOException {
        if (!"data".equals(fieldName)) {
            return false;
        }
        ArrayList<String> arrayList;
        if (jP.c() == i.START_ARRAY) {
            arrayList = new ArrayList<>();
            while (jP.a() != i.END_ARRAY) {
                // JSON null entries are dropped, so ["Rua", null] gives one prefix.
                String prefix = jP.c() == i.VALUE_NULL ? null : jP.f();
                if (prefix != null) {
                    arrayList.add(prefix);
                }
            }
        } else {
            arrayList = null;
        }
        brPrefixesResponse.prefixes = arrayList;
        return true;
    }

    public static BrPrefixesResponse parse(String content) throws IOException {
        f parser = a_2.a.a(content);
        parser.a();
        return parse(parser);
    }
}
