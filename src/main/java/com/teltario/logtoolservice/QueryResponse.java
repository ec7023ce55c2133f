/*
 * Parcelable carrying the server's answer to a task query: network state, a code, task state,
 * profile lines and an optional begin and end time. writeToParcel and the Parcel constructor must
 * keep the same field order: networkState, code, state, profile, begin millis, end millis. That
 * order differs from the parameter order of the other constructor.
 */
package com.teltario.logtoolservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class QueryResponse
        implements Parcelable {
  /**
   * CREATOR is the static field the Parcelable machinery looks up to rebuild instances from a
   * Parcel.
   */
  public static final Parcelable.Creator<QueryResponse> CREATOR = new QueryResponseCreator();
  private int code;
  String[] profile;
  String networkState;
  String state;
  Date beginTime;
  Date endTime;

  public int describeContents() {
    return 0;
  }

  public QueryResponse(String networkState, int code, String[] profile, String state, Date beginTime, Date endTime) {
    this.networkState = networkState;
    this.code = code;
    this.profile = profile;
    this.state = state;
    this.beginTime = beginTime;
    this.endTime = endTime;
  }

  public QueryResponse(Parcel parcel) {
    this.networkState = parcel.readString();
    this.code = parcel.readInt();
    this.state = parcel.readString();
    // createStringArray returns null when a null array was written, so profile may be null.
    this.profile = parcel.createStringArray();
    long beginMillis = parcel.readLong();
    long endMillis = parcel.readLong();
    // -1 marks a missing time, so a Date of exactly -1 ms would come back as null.
    if (beginMillis == -1L) {
      this.beginTime = null;
    } else {
      this.beginTime = new Date(beginMillis);
    }
    if (endMillis == -1L) {
      this.endTime = null;
    } else {
      this.endTime = new Date(endMillis);
    }
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.networkState);
    parcel.writeInt(this.code);
    parcel.writeString(this.state);
    parcel.writeStringArray(this.profile);
    long beginMillis;
    if (this.beginTime != null) {
      beginMillis = this.beginTime.getTime();
    } else {
      beginMillis = -1L;
    }
    parcel.writeLong(beginMillis);
    long endMillis;
    if (this.endTime != null) {
      endMillis = this.endTime.getTime();
    } else {
      endMillis = -1L;
    }
    parcel.writeLong(endMillis);
  }
}
