/*
 * Checks that each place object, written into a Parcel and read back through the creator passed
 * with it, equals the original and uses exactly the bytes written. roundTrip writes, rewinds and
 * reads on one pooled Parcel and always recycles it. The one test runs it on a photo result
 * holding a small bitmap, a report with a null field, requests with and without a filter, and a
 * user data type.
 */
package com.google.android.gms.location.places;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each place creator (j, k, l, m) reads back what its object wrote into a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class PlaceParcelsTest {

    private static Object roundTrip(Parcelable object, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data, so it is reset to zero for the
            // creator to read from the first byte.
            parcel.setDataPosition(0);
            Object read = creator.createFromParcel(parcel);
            // Equal size and position means the creator read every written byte, no more and no
            // fewer; a field left unread fails here even when equals passes.
            assertEquals("whole object read", parcel.dataSize(), parcel.dataPosition());
            return read;
        } finally {
            // Recycling in finally returns the Parcel to the pool even when the read or an
            // assertion throws.
            parcel.recycle();
        }
    }

    @Test
    public void creatorsReadBackWhatTheyWrote() {
        Bitmap photo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        photo.setPixel(1, 1, Color.RED);
        PlacePhotoResult photoResult = new PlacePhotoResult(1, new Status(0, "ok"), new BitmapTeleporter(photo));
        assertEquals(photoResult, roundTrip(photoResult, new j()));

        // A null string is left out of the parcel and read back as null.
        PlaceReport report = new PlaceReport(1, "place-7", null, "app");
        assertEquals(report, roundTrip(report, new k()));

        PlaceRequest request = new PlaceRequest(2, new PlaceFilter(5, 9), 60000L, 100, 1234567890123L);
        assertEquals(request, roundTrip(request, new l()));
        PlaceRequest noFilter = new PlaceRequest(0, null, PlaceRequest.a, 102, Long.MAX_VALUE);
        assertEquals(noFilter, roundTrip(noFilter, new l()));

        UserDataType type = new UserDataType(1, "favourite", 3);
        assertEquals(type, roundTrip(type, new m()));
    }
}
