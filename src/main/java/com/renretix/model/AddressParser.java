package com.renretix.model;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class AddressParser {

    /**
     * Returns null after b() when the current token is not an object; otherwise fills fields until
     * END_OBJECT.
     */
    public static Address parseAddress(f jp) throws IOException {
        Address address = new Address();
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;

        } else {
            while (jp.a() != i.END_OBJECT) {
                String fieldName = jp.d();
                jp.a();
                parseAddressField(address, fieldName, jp);
                jp.b();
            }
            return address;
        }
    }

    public static boolean parseAddressField(Address address, String fieldName, f jp) throws IOException {
        // The area object is handed to NamedItemParser.parse and its result is stored as the area.
        if ("area".equals(fieldName)) {
            address.area = NamedItemParser.parse(jp);
            return true;
        } else if ("zipCode".equals(fieldName)) {
            address.zipCode = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("notes".equals(fieldName)) {
            address.notes = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("latitude".equals(fieldName)) {
            // Coordinates are kept as strings; JSON null gives null and the getters also turn ""
            // into null.
            address.latitude = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("corner".equals(fieldName)) {
            address.corner = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("cityName".equals(fieldName)) {
            address.cityName = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("doorNumber".equals(fieldName)) {
            // A JSON null door number is stored as null but read back as "".
            address.doorNumber = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("phone".equals(fieldName)) {
            address.phone = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("street".equals(fieldName)) {
            address.street = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("alias".equals(fieldName)) {
            address.alias = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("id".equals(fieldName)) {
            // id is read with l() into a Long.
            address.id = jp.l();
            return true;
        } else if ("complement".equals(fieldName)) {
            address.complement = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("longitude".equals(fieldName)) {
            address.longitude = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else {
            // Unknown names return false; parseAddress then skips them through b().
            return false;
        }
    }

}
