package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class UploadUserPhotoResultParser {

    /**
     * Returns null when the response does not start with START_OBJECT.
     */
    public static UploadUserPhotoResult parse(f p) throws IOException {
        UploadUserPhotoResult instance = new UploadUserPhotoResult();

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

    public static boolean parseField(UploadUserPhotoResult instance, String field, f p) throws IOException {
        // Only "avatar" is read; JSON null gives a null avatar.
        if ("avatar".equals(field)) {

            instance.avatar = (p.c() == i.VALUE_NULL ? null : p.f());
            return true;
        }

        return false;
    }

    /**
     * Entry point that takes the raw JSON string.
     */
    public static UploadUserPhotoResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
