package com.renretix.services.functions;

import java.io.IOException;

public final class AddressInfoParser {

    public static AddressInfo parseAddressJson(String json) throws IOException {
        com.c.a.a.f parser = com.d.a.a.a_2.a.a(json);
        parser.a();
        return parseAddressInfo(parser);
    }

    /**
     * A root that is not an object yields null.
     */
    public static AddressInfo parseAddressInfo(com.c.a.a.f parser) throws IOException {
        AddressInfo instance = new AddressInfo();

        if (parser.c() != com.c.a.a.i.START_OBJECT) {
            parser.b();
            return null;
        }

        while (parser.a() != com.c.a.a.i.END_OBJECT) {
            String fieldName = parser.d();

            parser.a(); // move to value

            parseAddressField(instance, fieldName, parser);
            parser.b();
        }

        return instance;

    }

    public static boolean parseAddressField(AddressInfo c, String fieldName, com.c.a.a.f parser) throws IOException {

        if ("street".equals(fieldName)) {
            c.street = (parser.c() == com.c.a.a.i.VALUE_NULL) ? null : parser.f();
        } else if ("cep".equals(fieldName)) {
            c.postalCode = (parser.c() == com.c.a.a.i.VALUE_NULL) ? null : parser.f();
        } else {
            return false;
        }

        return true;
    }

}
