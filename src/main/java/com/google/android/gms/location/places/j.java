/*
 * Serializes a PlacePhotoResult into a Parcel as tagged fields inside an object header, and
 * rebuilds it from one. The static a(...) writes the fields, and a(Parcel) reads them back by id
 * in any order. createFromParcel and newArray forward to the typed a(...) overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class j
  implements Parcelable.Creator
{
  /**
   * Ids must match the reader: 1 comes back through Status.CREATOR, 2 through
   * BitmapTeleporter.CREATOR and 1000 as an int. Because the reader dispatches on id, the order of
   * the writes does not matter.
   */
  static void a(PlacePhotoResult paramPlacePhotoResult, Parcel paramParcel, int paramInt)
  {
    int i = SafeParcelWriter.beginObjectHeader(paramParcel);
    SafeParcelWriter.writeParcelable(paramParcel, 1, paramPlacePhotoResult.b(), paramInt, false);
    SafeParcelWriter.writeInt(paramParcel, 1000, paramPlacePhotoResult.a);
    SafeParcelWriter.writeParcelable(paramParcel, 2, paramPlacePhotoResult.b, paramInt, false);
    SafeParcelWriter.finishObjectHeader(paramParcel, i);
  }

  public PlacePhotoResult a(Parcel paramParcel)
  {
    // Locals start at null and 0, so a field missing from the parcel reaches the constructor with
    // that default.
    BitmapTeleporter localBitmapTeleporter = null;
    int i = SafeParcelReader.validateObjectHeader(paramParcel);
    int j = 0;
    Status localStatus = null;
    while (paramParcel.dataPosition() < i)
    {
      int k = SafeParcelReader.readHeader(paramParcel);
      switch (SafeParcelReader.getFieldId(k))
      {
      default:
        // Unknown ids are skipped, so a parcel carrying extra fields still parses.
        SafeParcelReader.skipUnknownField(paramParcel, k);
        break;
      case 1:
        localStatus = SafeParcelReader.createParcelable(paramParcel, k, Status.CREATOR);
        break;
      case 2:
        localBitmapTeleporter = SafeParcelReader.createParcelable(paramParcel, k, BitmapTeleporter.CREATOR);
        break;
      case 1000:
        j = SafeParcelReader.readInt(paramParcel, k);
      }
    }
    // Ending anywhere but the header's end offset fails the whole read instead of returning a
    // partial object.
    if (paramParcel.dataPosition() != i)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + i, paramParcel);
    return new PlacePhotoResult(j, localStatus, localBitmapTeleporter);
  }

  public PlacePhotoResult[] a(int paramInt)
  {
    return new PlacePhotoResult[paramInt];
  }

  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return a(paramParcel);
  }

  @Override
  public Object[] newArray(int paramInt)
  {
    return a(paramInt);
  }
}
