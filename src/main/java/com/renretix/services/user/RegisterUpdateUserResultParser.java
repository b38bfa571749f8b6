package com.renretix.services.user;

import com.c.a.a.f;
import com.c.a.a.i;

import java.io.IOException;

public final class RegisterUpdateUserResultParser {

    /**
     * Returns null when the current token is not START_OBJECT; otherwise reads each field until
     * END_OBJECT.
     */
    public static RegisterUpdateUserResult parse(f p) throws IOException {
        RegisterUpdateUserResult instance = new RegisterUpdateUserResult();

        if (p.c() != i.START_OBJECT) {
            p.b();
            instance = null;
        } else {
            while(p.a() != i.END_OBJECT) {

                String field = p.d();

                // Moves onto the field's value before parseField reads it.
                p.a();
                parseField(instance, field, p);
                // Runs after every field, including unknown ones, so that the loop continues past
                // values parseField ignored.
                p.b();

            }
        }

        return instance;

    }

    /**
     * Returns false for unknown names and leaves the instance unchanged; JSON null becomes a null
     * string.
     */
    public static boolean parseField(RegisterUpdateUserResult instance, String field, f p) throws IOException {
        if ("access_token".equals(field)) {

            instance.accessToken = (p.c() == i.VALUE_NULL ? null : p.f());
            return true;
        }

        if ("migrationId".equals(field)) {

            instance.migrationId = p.l();
            return true;
        }

        if ("avatar".equals(field)) {

            instance.avatar = (p.c() == i.VALUE_NULL ? null : p.f());
            return true;
        }

        if ("id".equals(field)) {

            instance.id = p.l();

            return true;
        }

        if ("hash".equals(field)) {

            instance.hash = (p.c() == i.VALUE_NULL ? null : p.f());
            return true;
        }

        return false;
    }

    /**
     * Creates a parser for the string and positions it before delegating.
     */
    public static RegisterUpdateUserResult parse(String json) throws IOException {
        f p = com.d.a.a.a_2.a.a(json);
        p.a();
        return parse(p);
    }

}
