/*
 * Serializes a UserDataType as three tagged fields inside a Parcel object header and rebuilds it
 * by field id. The Parcelable.Creator methods forward to the typed a(...) overloads.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class m
  implements Parcelable.Creator
{
  /**
   * Id 1 carries f as a string, id 1000 carries e and id 2 carries g, both as ints.
   */
  static void a(UserDataType paramUserDataType, Parcel paramParcel, int paramInt)
  {
    int i = SafeParcelWriter.beginObjectHeader(paramParcel);
    SafeParcelWriter.writeString(paramParcel, 1, paramUserDataType.f, false);
    SafeParcelWriter.writeInt(paramParcel, 1000, paramUserDataType.e);
    SafeParcelWriter.writeInt(paramParcel, 2, paramUserDataType.g);
    SafeParcelWriter.finishObjectHeader(paramParcel, i);
  }

  public UserDataType a(Parcel paramParcel)
  {
    // The local names do not follow the ids: i receives id 2 and k receives id 1000. The
    // constructor is therefore called with (1000, 1, 2), and any missing int stays 0 and a missing
    // string stays null.
    int i = 0;
    int j = SafeParcelReader.validateObjectHeader(paramParcel);
    String str = null;
    int k = 0;
    while (paramParcel.dataPosition() < j)
    {
      int m = SafeParcelReader.readHeader(paramParcel);
      switch (SafeParcelReader.getFieldId(m))
      {
      default:
        SafeParcelReader.skipUnknownField(paramParcel, m);
        break;
      case 1:
        str = SafeParcelReader.createString(paramParcel, m);
        break;
      case 1000:
        k = SafeParcelReader.readInt(paramParcel, m);
        break;
      case 2:
        i = SafeParcelReader.readInt(paramParcel, m);
      }
    }
    // Stopping anywhere but the header end rejects the parcel.
    if (paramParcel.dataPosition() != j)
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + j, paramParcel);
    return new UserDataType(k, str, i);
  }

  public UserDataType[] a(int paramInt)
  {
    return new UserDataType[paramInt];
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
