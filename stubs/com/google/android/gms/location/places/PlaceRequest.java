// Stand-in for the Play Services place request: a version, an optional filter, an update interval
// in milliseconds, a priority and an expiry time. It is parcelled by the creator l.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class PlaceRequest implements Parcelable {

    public static final l CREATOR = new l();

    /** Interval used when a request does not give one. */
    static final long a = TimeUnit.HOURS.toMillis(1);

    /** Version of the parcelled layout. */
    final int b;
    private final PlaceFilter filter;
    private final long interval;
    private final int priority;
    private final long expiration;

    public PlaceRequest(int version, PlaceFilter filter, long interval, int priority, long expiration) {
        this.b = version;
        this.filter = filter;
        this.interval = interval;
        this.priority = priority;
        this.expiration = expiration;
    }

    public PlaceFilter a() {
        return filter;
    }

    public long b() {
        return interval;
    }

    public int c() {
        return priority;
    }

    public long d() {
        return expiration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        l.a(this, parcel, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlaceRequest)) {
            return false;
        }
        PlaceRequest other = (PlaceRequest) o;
        return b == other.b && Objects.equals(filter, other.filter) && interval == other.interval
                && priority == other.priority && expiration == other.expiration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(b, filter, interval, priority, expiration);
    }
}
