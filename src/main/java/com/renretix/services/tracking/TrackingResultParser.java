package com.renretix.services.tracking;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class TrackingResultParser {
    /**
     * Returns null for a non-object root; otherwise fills matching string fields and skips the
     * rest.
     */
    public static TrackingResult parse(f parser) throws IOException {
        TrackingResult instance = new TrackingResult();
        f jp = parser;
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;
        }

        // continue parsing objects as long as we find tokens to parse
        while (jp.a() != i.END_OBJECT) {
            String name = jp.d();
            jp.a();
            parseField(instance, name, jp);
            jp.b();
        }

        return instance;
    }

    /**
     * Every field is a string; a JSON null stores null rather than reading text.
     */
    public static boolean parseField(TrackingResult result, String field,
                                     f jp) throws IOException {
        if ("app".equals(field)) {
            result.app = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("gclid".equals(field)) {
            result.gclid = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("campaignCategory".equals(field)) {
            result.campaignCategory = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("adGroup".equals(field)) {
            result.adGroup = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("campaignSource".equals(field)) {
            result.campaignSource = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("keyword".equals(field)) {
            result.keyword = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("campaignName".equals(field)) {
            result.campaignName = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else if ("device".equals(field)) {
            result.device = i.VALUE_NULL != jp.c() ? jp.f() : null;
            return true;
        } else {
            return false;
        }
    }

    public static TrackingResult parse(String json) throws IOException {
        // Advances onto the root token before parse(f) checks it.
        f parser = com.d.a.a.a_2.a.a(json);
        parser.a();
        return parse(parser);
    }
}
