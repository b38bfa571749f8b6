package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class SaveAddressResultParser {

    /**
     * Returns null for a non-object response; otherwise reads each field until END_OBJECT.
     */
    public static SaveAddressResult parse(f p) throws IOException {
        SaveAddressResult instance = new SaveAddressResult();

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

    public static boolean parseField(SaveAddressResult instance, String field, f p) throws IOException {
        // Only "id" is read, and it is stored as addressId.
        if ("id".equals(field)) {

            instance.addressId = p.l();
            return true;
        }

        return false;
    }
 
    /**
     * Creates a parser for the JSON string and positions it before parsing.
     */
    public static SaveAddressResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
