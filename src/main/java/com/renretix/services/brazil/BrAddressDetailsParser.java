package com.renretix.services.brazil;

import com.c.a.a.f;
import com.c.a.a.i;
import com.d.a.a.a_2;

import java.io.IOException;

public final class BrAddressDetailsParser {
    /**
     * Returns null when the current token is not the start of an object.
     */
    public static BrAddressDetails parse(f jP) throws IOException {
        BrAddressDetails brAddressDetails = new BrAddressDetails();
        if (jP.c() != i.START_OBJECT) {
            jP.b();
            brAddressDetails = null;
        } else {
            while (jP.a() != i.END_OBJECT) {
                String fieldName = jP.d();
                jP.a();
                parseField(brAddressDetails, fieldName, jP);
                jP.b();
            }
        }
        return brAddressDetails;
    }

    /**
     * Returns true for the six known names. value starts as null, so a JSON null leaves the field
     * null.
     */
    public static boolean parseField(BrAddressDetails brAddressDetails, String fieldName, f jP) throws IOException {
        String value = null;
        if ("area".equals(fieldName)) {
            if (jP.c() != i.VALUE_NULL) {
                value = jP.f();
            }
            brAddressDetails.area = value;
            return true;
        } else if ("fullStreet".equals(fieldName)) {
            if (jP.c() != i.VALUE_NULL) {
                value = jP.f();
            }
            brAddressDetails.fullStreet = value;
            return true;
        } else if ("city".equals(fieldName)) {
            if (jP.c() != i.VALUE_NULL) {
                value = jP.f();
            }
            brAddressDetails.city = value;
            return true;
        } else if ("prefix".equals(fieldName)) {
            if (jP.c() != i.VALUE_NULL) {
                value = jP.f();
            }
            brAddressDetails.prefix = value;
            return true;
        } else if ("street".equals(fieldName)) {
            if (jP.c() != i.VALUE_NULL) {
                value = jP.f();
            }
            brAddressDetails.street = value;
            return true;
        } else if (!"state".equals(fieldName)) {
            return false;
        } else {
            if (jP.c() != i.VALUE_NULL) {
                value = jP.f();
            }
            brAddressDetails.state = value;
            return true;
        }
    }

    /**
     * Parses a whole JSON document; non-object content yields null.
     */
    public static BrAddressDetails parse(String content) throws IOException {
        f parser = a_2.a.a(content);
        parser.a();
        return parse(parser);
    }
}
