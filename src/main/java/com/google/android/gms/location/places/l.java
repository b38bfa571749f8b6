/*
 * Serializes a PlaceRequest as five tagged fields in a Parcel object header and rebuilds it. The
 * static a(...) writes the fields, and a(Parcel) reads them by id and calls the constructor. The
 * Parcelable.Creator methods forward to the typed overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class l
  implements Parcelable.Creator
{
  /**
   * Id 1000 carries the int b, and id 2 carries the value from a(), which is read back through
   * PlaceFilter.CREATOR. Ids 3, 4 and 5 carry b(), c() and d() and are read back as long, int and
   * long.
   */
  static void a(PlaceRequest paramPlaceRequest, Parcel paramParcel, int paramInt)
  {
    int i = SafeParcelWriter.beginObjectHeader(paramParcel);
    SafeParcelWriter.writeInt(paramParcel, 1000, paramPlaceRequest.b);
    SafeParcelWriter.writeParcelable(paramParcel, 2, paramPlaceRequest.a(), paramInt, false);
    SafeParcelWriter.writeLong(paramParcel, 3, paramPlaceRequest.b());
    SafeParcelWriter.writeInt(paramParcel, 4, paramPlaceRequest.c());
    SafeParcelWriter.writeLong(paramParcel, 5, paramPlaceRequest.d());
    SafeParcelWriter.finishObjectHeader(paramParcel, i);
  }

  public PlaceRequest a(Parcel paramParcel)
  {
    int i = SafeParcelReader.validateObjectHeader(paramParcel);
    int j = 0;
    PlaceFilter localPlaceFilter = null;
    // Unlike the int at 1000, ids 3, 4 and 5 start from non-zero defaults: PlaceRequest.a, 102 and
    // Long.MAX_VALUE. A parcel that lacks them still yields those values rather than 0.
    long l1 = PlaceRequest.a;
    int k = 102;
    long l2 = 9223372036854775807L;
    while (paramParcel.dataPosition() < i)
    {
      int m = SafeParcelReader.readHeader(paramParcel);
      switch (SafeParcelReader.getFieldId(m))
      {
      default:
        SafeParcelReader.skipUnknownField(paramParcel, m);
        break;
      case 1000:
        j = SafeParcelReader.readInt(paramParcel, m);
        break;
      case 2:
        localPlaceFilter = SafeParcelReader.createParcelable(paramParcel, m, PlaceFilter.CREATOR);
        break;
      case 3:
        l1 = SafeParcelReader.readLong(paramParcel, m);
        break;
      case 4:
        k = SafeParcelReader.readInt(paramParcel, m);
        break;
      case 5:
        l2 = SafeParcelReader.readLong(paramParcel, m);
      }
    }
    // Overrunning the header end throws instead of building a request.
    if (paramParcel.dataPosition() != i)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + i, paramParcel);
    // Constructor arguments follow ids 1000, 2, 3, 4, 5.
    return new PlaceRequest(j, localPlaceFilter, l1, k, l2);
  }

  public PlaceRequest[] a(int paramInt)
  {
    return new PlaceRequest[paramInt];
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
