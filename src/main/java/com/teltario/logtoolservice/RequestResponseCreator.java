package com.teltario.logtoolservice;

import android.os.Parcel;
import android.os.Parcelable;

final class RequestResponseCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new RequestResponse(paramParcel);
  }

  public final Object[] newArray(int paramInt)
  {
    return new RequestResponse[paramInt];
  }
}
