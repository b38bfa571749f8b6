// Stand-in for Jackson's parser/generator factory under its one-letter names (com.d.a.a.a_2.a):
// makes a com.c.a.a.f parser from JSON text and a generator onto a Writer, through
// jackson-core's JsonFactory.
package com.d.a.a;

import com.c.a.a.f;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Writer;

public final class a_2 {
    private a_2() {
    }

    public static final class a {
        private static final JsonFactory FACTORY = new JsonFactory();

        private a() {
        }

        /** A parser over the given JSON text, before its first token. */
        public static f a(String json) throws IOException {
            return new f(FACTORY.createParser(json));
        }

        /** A generator writing JSON to the given writer. */
        public static JsonGenerator a(Writer w) throws IOException {
            return FACTORY.createGenerator(w);
        }
    }
}
