// Stand-in for Jackson's JsonParser under its one-letter name (com.c.a.a.f): a jackson-core
// JsonParser (through JsonParserDelegate) that adds the one-letter calls the app makes, each handed
// on to jackson-core:
//   a() next token, b() skip children, c() current token, d() current name, f() text,
//   k() int value, l() long value, m() double value, n() boolean value.
package com.c.a.a;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.util.JsonParserDelegate;

import java.io.IOException;

public class f extends JsonParserDelegate {

    public f(JsonParser p) {
        super(p);
    }

    /** Moves to the next token and returns it (null at the end of input). */
    public JsonToken a() throws IOException {
        return nextToken();
    }

    /** On a start of object/array skips to its matching end; otherwise does nothing. */
    public f b() throws IOException {
        skipChildren();
        return this;
    }

    /** The current token (null before the first a()). */
    public JsonToken c() {
        return currentToken();
    }

    /** The current field name. */
    public String d() throws IOException {
        return currentName();
    }

    /** The current token's text. */
    public String f() throws IOException {
        return getText();
    }

    public int k() throws IOException {
        return getIntValue();
    }

    public long l() throws IOException {
        return getLongValue();
    }

    public double m() throws IOException {
        return getDoubleValue();
    }

    public boolean n() throws IOException {
        return getBooleanValue();
    }
}
