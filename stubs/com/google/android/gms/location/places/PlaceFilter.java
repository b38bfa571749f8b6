// Stand-in for the Play Services place filter: the place type ids that a request is limited to
// (empty: any type).
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Parcelled as a bare int array, not in the tagged-parcel layout the Play Services filter uses.
 */
public class PlaceFilter implements Parcelable {

    public static final Parcelable.Creator<PlaceFilter> CREATOR = new Parcelable.Creator<PlaceFilter>() {
        @Override
        public PlaceFilter createFromParcel(Parcel parcel) {
            return new PlaceFilter(parcel.createIntArray());
        }

        @Override
        public PlaceFilter[] newArray(int size) {
            return new PlaceFilter[size];
        }
    };

    private final int[] placeTypes;

    public PlaceFilter(int... placeTypes) {
        this.placeTypes = placeTypes.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeIntArray(placeTypes);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaceFilter && Arrays.equals(placeTypes, ((PlaceFilter) o).placeTypes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(placeTypes);
    }
}
