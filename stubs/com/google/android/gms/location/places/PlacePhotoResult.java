// Stand-in for the Play Services place-photo result: a version, the call status and the photo.
// It is parcelled by the creator j.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;

import java.util.Objects;

public class PlacePhotoResult implements Parcelable {

    public static final j CREATOR = new j();

    /** Version of the parcelled layout. */
    final int a;
    /** The photo, or null. */
    final BitmapTeleporter b;
    private final Status status;

    public PlacePhotoResult(int version, Status status, BitmapTeleporter photo) {
        this.a = version;
        this.status = status;
        this.b = photo;
    }

    public Status b() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        j.a(this, parcel, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlacePhotoResult)) {
            return false;
        }
        PlacePhotoResult other = (PlacePhotoResult) o;
        return a == other.a && Objects.equals(status, other.status) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, status, b);
    }
}
