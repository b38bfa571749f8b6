package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class UpdateFavoriteResultParser {

    /**
     * Returns null when the response does not start with START_OBJECT.
     */
    public static UpdateFavoriteResult parse(f p) throws IOException {
        UpdateFavoriteResult instance = new UpdateFavoriteResult();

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

    public static boolean parseField(UpdateFavoriteResult instance, String field, f p) throws IOException {
        // Only "result" is read; other fields return false.
        if ("result".equals(field)) {

            instance.result = p.n();
            return true;
        }

        return false;
    }

    /**
     * Entry point that takes the raw response string.
     */
    public static UpdateFavoriteResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
