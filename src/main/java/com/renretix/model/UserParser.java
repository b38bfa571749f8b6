package com.renretix.model;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;
import java.util.ArrayList;

public final class UserParser {

    /**
     * Non-object input yields null after b(). Each field is read and then b() is called, so
     * unhandled fields are skipped.
     */
    public static User parseUser(f jp) throws IOException {
        User user = new User();
        if (jp.c() != i.START_OBJECT) {
            jp.b();
            return null;

        } else {
            while (jp.a() != i.END_OBJECT) {
                String fieldName = jp.d();
                jp.a();
                parseUserField(user, fieldName, jp);
                jp.b();
            }
            return user;
        }
    }

    public static boolean parseUserField(User user, String fieldName, f jp) throws IOException {
        if ("lastName".equals(fieldName)) {
            user.lastName = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("Addresses".equals(fieldName)) {
            ArrayList<Address> iidArrayResult = null;
            // Any non-array value, JSON null included, leaves addresses null.
            if (jp.c() == i.START_ARRAY) {
                iidArrayResult = new ArrayList<Address>();
                // a() moves to each element in turn. Elements that are not objects become null and
                // are dropped rather than added.
                while (jp.a() != i.END_ARRAY) {
                    Address iidArrayItem = AddressParser.parseAddress(jp);
                    if (iidArrayItem != null) {
                        iidArrayResult.add(iidArrayItem);
                    }
                }
            }
            user.addresses = iidArrayResult;
            return true;
        } else if ("avatar".equals(fieldName)) {
            user.avatar = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("facebookAutoShare".equals(fieldName)) {
            user.facebookAutoShare = jp.n();
            return true;
        } else if ("receivesNewsletter".equals(fieldName)) {
            user.receivesNewsletter = jp.n();
            return true;
        } else if ("isNew".equals(fieldName)) {
            user.isNew = jp.n();
            return true;
        } else if ("receivesSMS".equals(fieldName)) {
            user.receivesSMS = jp.n();
            return true;
        } else if ("migrationId".equals(fieldName)) {
            // Read through l() into a Long field, as is id below.
            user.migrationId = jp.l();
            return true;
        } else if ("mobile".equals(fieldName)) {
            user.mobile = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("name".equals(fieldName)) {
            user.name = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("nickname".equals(fieldName)) {
            user.nickname = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("id".equals(fieldName)) {
            user.id = jp.l();
            return true;
        } else if ("identityCard".equals(fieldName)) {
            user.identityCard = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("hash".equals(fieldName)) {
            user.hash = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("email".equals(fieldName)) {
            user.email = jp.c() != i.VALUE_NULL ? jp.f() : null;
            return true;
        } else if ("receivesReviewReminder".equals(fieldName)) {
            user.receivesReviewReminder = jp.n();
            return true;
        } else {
            // Unknown names return false and leave the user unchanged.
            return false;
        }
    }
}
