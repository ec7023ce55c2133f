package com.teltario.logtoolservice;

import android.os.Parcel;
import android.os.Parcelable;

final class QueryResponseCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new QueryResponse(paramParcel);
  }

  public final Object[] newArray(int paramInt)
  {
    return new QueryResponse[paramInt];
  }
}
