package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class ChangeUserPasswordResultParser {

    /**
     * Returns null when the response does not start with START_OBJECT; otherwise all fields are
     * skipped.
     */
    public static ChangeUserPasswordResult parse(f p) throws IOException {
        ChangeUserPasswordResult instance = new ChangeUserPasswordResult();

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

    public static boolean parseField(ChangeUserPasswordResult instance, String field, f p) throws IOException {
        // No fields are mapped for this response.
        return false;
    }

    public static ChangeUserPasswordResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
