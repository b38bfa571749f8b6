package com.renretix.services.brazil;

import com.c.a.a.f;
import com.c.a.a.i;
import com.d.a.a.a_2;
import com.renretix.model.Address2;
import com.renretix.model.AddressParser2;

import java.io.IOException;
import java.util.ArrayList;

public final class BrCepResponseParser {
    /**
     * Returns null when the current token is not the start of an object.
     */
    public static BrCepResponse parse(f jP) throws IOException {
        BrCepResponse brCepResponse = new BrCepResponse();
        if (jP.c() != i.START_OBJECT) {
            jP.b();
            brCepResponse = null;
        } else {
            while (jP.a() != i.END_OBJECT) {
                String fieldName = jP.d();
                jP.a();
                parseField(brCepResponse, fieldName, jP);
                jP.b();
            }
        }
        return brCepResponse;
    }

    /**
     * Only "data" is read. An array gives a list, possibly empty; anything else gives null.
     */
    public static boolean parseField(BrCepResponse brCepResponse, String fieldName, f jP) throws IOException {
        if (!"data".equals(fieldName)) {
            return false;
        }
        ArrayList<Address2> arrayList;
        if (jP.c() == i.START_ARRAY) {
            arrayList = new ArrayList<>();
            while (jP.a() != i.END_ARRAY) {
                // Null elements from AddressParser2 are skipped, so the list can be shorter than
                // the JSON array.
                Address2 address = AddressParser2.parse(jP);
                if (address != null) {
                    arrayList.add(address);
                }
            }
        } else {
            arrayList = null;
        }
        brCepResponse.ceps = arrayList;
        return true;
    }

    public static BrCepResponse parse(String content) throws IOException {
        f parser = a_2.a.a(content);
        parser.a();
        return parse(parser);
    }
}
