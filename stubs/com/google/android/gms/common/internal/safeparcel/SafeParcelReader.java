// Stand-in for the Play Services tagged-parcel reader (SafeParcelReader), written from the calls in
// com.google.android.gms.location.places.j..m. It reads the layout that SafeParcelWriter writes:
// header int (size << 16 | id), or (0xFFFF << 16 | id) followed by an int size; objects are a
// field with id SafeParcelWriter.OBJECT_ID around their fields.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeParcelReader {

    private SafeParcelReader() {
    }

    /** A parcel whose layout does not match what is being read. */
    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
        }
    }

    /** Reads the next field header. */
    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    /** The field id carried by a header. */
    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    /** The data size of the field whose header was just read (reads the size int if it follows). */
    private static int size(Parcel parcel, int header) {
        if ((header & SafeParcelWriter.LONG_SIZE) == SafeParcelWriter.LONG_SIZE) {
            return parcel.readInt();
        }
        return header >>> 16;
    }

    /** Reads an object header and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        if (getFieldId(header) != SafeParcelWriter.OBJECT_ID) {
            throw new ParseException("Expected object header, got field " + getFieldId(header), parcel);
        }
        int size = size(parcel, header);
        int end = parcel.dataPosition() + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new ParseException("Size " + size + " runs past the end of the parcel", parcel);
        }
        return end;
    }

    /** Skips the data of a field that the caller does not know. */
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    private static void expect(Parcel parcel, int header, int wanted) {
        int size = size(parcel, header);
        if (size != wanted) {
            throw new ParseException("Field " + getFieldId(header) + " has size " + size + ", expected " + wanted, parcel);
        }
    }

    /** Reads an int field. */
    public static int readInt(Parcel parcel, int header) {
        expect(parcel, header, 4);
        return parcel.readInt();
    }

    /** Reads a long field. */
    public static long readLong(Parcel parcel, int header) {
        expect(parcel, header, 8);
        return parcel.readLong();
    }

    /** Reads a string field; an empty field is null. */
    public static String createString(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads a parcelable field through its creator; an empty field is null. */
    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }
}
