/*
 * Parcelable creator that rebuilds a RequestResponse through its Parcel constructor and allocates
 * RequestResponse arrays for newArray.
 */
package com.teltario.logtoolservice;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestResponseCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    return new RequestResponse(parcel);
  }

  public final Object[] newArray(int size)
  {
    return new RequestResponse[size];
  }
}
