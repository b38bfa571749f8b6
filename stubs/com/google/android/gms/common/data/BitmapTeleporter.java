// Stand-in for the Play Services bitmap carrier. The original hands large bitmaps across
// processes out of band; this one writes the bitmap's size and ARGB pixels into the parcel itself.
package com.google.android.gms.common.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Unlike the Play Services class, this stub writes pixels as bare parcel ints with no tagged
 * header, four bytes per pixel (100 by 100 adds 40,000 bytes), and always reads them back as
 * ARGB_8888.
 */
public class BitmapTeleporter implements Parcelable {

    public static final Parcelable.Creator<BitmapTeleporter> CREATOR = new Parcelable.Creator<BitmapTeleporter>() {
        @Override
        public BitmapTeleporter createFromParcel(Parcel parcel) {
            int width = parcel.readInt();
            int height = parcel.readInt();
            int[] pixels = parcel.createIntArray();
            return new BitmapTeleporter(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public BitmapTeleporter[] newArray(int size) {
            return new BitmapTeleporter[size];
        }
    };

    private final Bitmap bitmap;

    public BitmapTeleporter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private int[] pixels() {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(bitmap.getWidth());
        parcel.writeInt(bitmap.getHeight());
        parcel.writeIntArray(pixels());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapTeleporter)) {
            return false;
        }
        BitmapTeleporter other = (BitmapTeleporter) o;
        return bitmap.getWidth() == other.bitmap.getWidth() && bitmap.getHeight() == other.bitmap.getHeight()
                && Arrays.equals(pixels(), other.pixels());
    }

    @Override
    public int hashCode() {
        return 31 * bitmap.getWidth() + bitmap.getHeight();
    }
}
