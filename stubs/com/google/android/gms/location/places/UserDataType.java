// Stand-in for the Play Services place user-data type: a version, a type name and a type number.
// It is parcelled by the creator m.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class UserDataType implements Parcelable {

    public static final m CREATOR = new m();

    /** Version of the parcelled layout. */
    final int e;
    /** Type name, or null. */
    final String f;
    /** Type number. */
    final int g;

    public UserDataType(int version, String name, int type) {
        this.e = version;
        this.f = name;
        this.g = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        m.a(this, parcel, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserDataType)) {
            return false;
        }
        UserDataType other = (UserDataType) o;
        return e == other.e && Objects.equals(f, other.f) && g == other.g;
    }

    @Override
    public int hashCode() {
        return Objects.hash(e, f, g);
    }
}
