package com.renretix.model;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class ShippingParser {

    /**
     * Non-object values are passed to b() and yield null; otherwise fields are read until
     * END_OBJECT.
     */
    public static Shipping parseShipping(f jp) throws IOException {
        Shipping shipping = new Shipping();
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;

        } else {
            while (jp.a() != i.END_OBJECT) {
                String fieldName = jp.d();
                jp.a();
                // The boolean result is ignored, so unrecognised fields are skipped by the b()
                // call below.
                parseShippingField(shipping, fieldName, jp);
                jp.b();
            }
            return shipping;
        }
    }

    public static boolean parseShippingField(Shipping shipping, String fieldName, f jp) throws IOException {
        if ("shippingAmount".equals(fieldName)) {
            shipping.shippingAmount = jp.m();
            return true;
        } else if ("from".equals(fieldName)) {
            shipping.from = jp.m();
            return true;
        } else if ("to".equals(fieldName)) {
            shipping.to = jp.m();
            return true;
        } else if ("isPercentage".equals(fieldName)) {
            // The JSON name "isPercentage" maps to the field percentage.
            shipping.percentage = jp.n();
            return true;
        }
        return false;
    }
}
