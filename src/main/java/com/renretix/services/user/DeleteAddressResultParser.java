package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;
import java.util.ArrayList;

public final class DeleteAddressResultParser {

    /**
     * Returns null when the response does not start with START_OBJECT.
     */
    public static DeleteAddressResult parse(f p) throws IOException {
        DeleteAddressResult instance = new DeleteAddressResult();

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

    public static boolean parseField(DeleteAddressResult instance, String field, f p) throws IOException {
        if ("addresses".equals(field)) {

            // Stays null unless the value is an array, so a non-array "addresses" gives null
            // rather than an empty list.
            ArrayList<Long> addresses = null;
            if (p.c() == i.START_ARRAY) {
                addresses = new ArrayList<Long>();
                while (p.a() != i.END_ARRAY) {

                    Long a = p.l();
                    // Null array entries are dropped.
                    if (a != null) {
                        addresses.add(a);
                    }
                }
            }
            instance.addressIds = addresses;
            return true;
        }

        return false;
    }

    public static DeleteAddressResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
