/*
 * Parcelable creator that rebuilds a QueryResponse through its Parcel constructor and allocates
 * QueryResponse arrays for newArray.
 */
package com.teltario.logtoolservice;

import android.os.Parcel;
import android.os.Parcelable;

final class QueryResponseCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel parcel)
  {
    return new QueryResponse(parcel);
  }

  public final Object[] newArray(int size)
  {
    return new QueryResponse[size];
  }
}
