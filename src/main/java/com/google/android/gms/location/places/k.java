/*
 * Serializes a PlaceReport as four tagged fields inside a Parcel object header and rebuilds it.
 * The static a(...) writes the fields, a(Parcel) reads them by field id, and the
 * Parcelable.Creator methods forward to the typed overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class k
  implements Parcelable.Creator
{
  /**
   * The three strings from a(), b() and c() go under ids 2, 3 and 4. The reader passes them to the
   * constructor in that same order, after the int from id 1.
   */
  static void a(PlaceReport paramPlaceReport, Parcel paramParcel, int paramInt)
  {
    int i = SafeParcelWriter.beginObjectHeader(paramParcel);
    SafeParcelWriter.writeInt(paramParcel, 1, paramPlaceReport.a);
    SafeParcelWriter.writeString(paramParcel, 2, paramPlaceReport.a(), false);
    SafeParcelWriter.writeString(paramParcel, 3, paramPlaceReport.b(), false);
    SafeParcelWriter.writeString(paramParcel, 4, paramPlaceReport.c(), false);
    SafeParcelWriter.finishObjectHeader(paramParcel, i);
  }

  public PlaceReport a(Parcel paramParcel)
  {
    // Strings default to null and the int to 0, so a missing field reaches the constructor as that
    // value. The local names do not follow id order: str3 holds id 2 and str1 holds id 4.
    String str1 = null;
    int i = SafeParcelReader.validateObjectHeader(paramParcel);
    int j = 0;
    String str2 = null;
    String str3 = null;
    while (paramParcel.dataPosition() < i)
    {
      int k = SafeParcelReader.readHeader(paramParcel);
      switch (SafeParcelReader.getFieldId(k))
      {
      default:
        SafeParcelReader.skipUnknownField(paramParcel, k);
        break;
      case 1:
        j = SafeParcelReader.readInt(paramParcel, k);
        break;
      case 2:
        str3 = SafeParcelReader.createString(paramParcel, k);
        break;
      case 3:
        str2 = SafeParcelReader.createString(paramParcel, k);
        break;
      case 4:
        str1 = SafeParcelReader.createString(paramParcel, k);
      }
    }
    // A read that stops anywhere but the header end rejects the parcel.
    if (paramParcel.dataPosition() != i)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + i, paramParcel);
    return new PlaceReport(j, str3, str2, str1);
  }

  public PlaceReport[] a(int paramInt)
  {
    return new PlaceReport[paramInt];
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
