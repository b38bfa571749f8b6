// Stand-in for the Play Services tagged-parcel writer (SafeParcelWriter), written from the calls in
// com.google.android.gms.location.places.j..m. Each field is a header int followed by its data:
// the header is (size << 16 | id), or (0xFFFF << 16 | id) followed by an int size when the size
// is not known up front or does not fit in 16 bits. An object is a field with the id OBJECT_ID
// whose size covers all of its fields. SafeParcelReader reads this layout back.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeParcelWriter {

    /** Field id of the header that opens an object block. */
    static final int OBJECT_ID = 0x4F45;
    /** Upper half of a header whose size follows in the next int. */
    static final int LONG_SIZE = 0xFFFF0000;

    private SafeParcelWriter() {
    }

    private static void header(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(LONG_SIZE | id);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | id);
        }
    }

    /** Writes a header with a size to be filled in by end(); returns where the data starts. */
    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(LONG_SIZE | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Opens an object; every field goes between this call and finishObjectHeader(parcel, start). */
    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, OBJECT_ID);
    }

    /** Closes the object opened at start, writing its size into its header. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        end(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        header(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        header(parcel, id, 8);
        parcel.writeLong(value);
    }

    /** A null string is left out, or written as an empty field when writeNull is set. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                header(parcel, id, 0);
            }
            return;
        }
        int start = begin(parcel, id);
        parcel.writeString(value);
        end(parcel, start);
    }

    /** A null parcelable is left out, or written as an empty field when writeNull is set. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                header(parcel, id, 0);
            }
            return;
        }
        int start = begin(parcel, id);
        value.writeToParcel(parcel, flags);
        end(parcel, start);
    }
}
