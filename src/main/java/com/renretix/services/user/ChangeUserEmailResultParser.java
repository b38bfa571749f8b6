package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class ChangeUserEmailResultParser {

    /**
     * Returns null when the response does not start with START_OBJECT; otherwise all fields are
     * skipped.
     */
    public static ChangeUserEmailResult parse(f p) throws IOException {
        ChangeUserEmailResult instance = new ChangeUserEmailResult();

        if (p.c() != i.START_OBJECT) {
            p.b();
            instance = null;
        } else {
            while(p.a() != i.END_OBJECT) {

                String field = p.d();

                p.a();
                parseField(instance, field, p);
                p.b();

            }
        }

        return instance;

    }

    public static boolean parseField(ChangeUserEmailResult instance, String field, f p) throws IOException {
        // No fields are mapped for this response.
        return false;
    }

    public static ChangeUserEmailResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
