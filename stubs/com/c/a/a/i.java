// Stand-in for Jackson's JsonToken under its one-letter name (com.c.a.a.i): the token kinds that a
// parser (com.c.a.a.f) reports. They are jackson-core's own JsonToken values, so the app's parsers
// can compare a token against either name.
package com.c.a.a;

import com.fasterxml.jackson.core.JsonToken;

public final class i {
    public static final JsonToken NOT_AVAILABLE = JsonToken.NOT_AVAILABLE;
    public static final JsonToken START_OBJECT = JsonToken.START_OBJECT;
    public static final JsonToken END_OBJECT = JsonToken.END_OBJECT;
    public static final JsonToken START_ARRAY = JsonToken.START_ARRAY;
    public static final JsonToken END_ARRAY = JsonToken.END_ARRAY;
    public static final JsonToken FIELD_NAME = JsonToken.FIELD_NAME;
    public static final JsonToken VALUE_EMBEDDED_OBJECT = JsonToken.VALUE_EMBEDDED_OBJECT;
    public static final JsonToken VALUE_STRING = JsonToken.VALUE_STRING;
    public static final JsonToken VALUE_NUMBER_INT = JsonToken.VALUE_NUMBER_INT;
    public static final JsonToken VALUE_NUMBER_FLOAT = JsonToken.VALUE_NUMBER_FLOAT;
    public static final JsonToken VALUE_TRUE = JsonToken.VALUE_TRUE;
    public static final JsonToken VALUE_FALSE = JsonToken.VALUE_FALSE;
    public static final JsonToken VALUE_NULL = JsonToken.VALUE_NULL;

    private i() {
    }
}
