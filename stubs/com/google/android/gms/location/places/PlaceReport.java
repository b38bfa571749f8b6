// Stand-in for the Play Services place report: a version and three optional strings (the place
// id, a tag and the source of the report). It is parcelled by the creator k.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class PlaceReport implements Parcelable {

    public static final k CREATOR = new k();

    /** Version of the parcelled layout. */
    final int a;
    private final String placeId;
    private final String tag;
    private final String source;

    public PlaceReport(int version, String placeId, String tag, String source) {
        this.a = version;
        this.placeId = placeId;
        this.tag = tag;
        this.source = source;
    }

    public String a() {
        return placeId;
    }

    public String b() {
        return tag;
    }

    public String c() {
        return source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        k.a(this, parcel, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaceReport)) {
            return false;
        }
        PlaceReport other = (PlaceReport) o;
        return a == other.a && Objects.equals(placeId, other.placeId) && Objects.equals(tag, other.tag)
                && Objects.equals(source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, placeId, tag, source);
    }
}
