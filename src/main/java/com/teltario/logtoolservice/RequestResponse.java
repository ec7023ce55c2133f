/*
 * Parcelable for the server's simpler replies, holding a network state, a code, a tracking number
 * and a task state. The Parcel constructor reads in the same order writeToParcel writes:
 * networkState, code, trackingNumber, state. Changing one without the other misreads every later
 * field.
 */
package com.teltario.logtoolservice;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestResponse
        implements Parcelable {
  public static final Parcelable.Creator<RequestResponse> CREATOR = new RequestResponseCreator();
  private int code;
  String networkState;
  String trackingNumber;
  String state;

  public int describeContents() {
    return 0;
  }

  public RequestResponse(String networkState, int code, String trackingNumber, String state) {
    this.networkState = networkState;
    this.code = code;
    this.trackingNumber = trackingNumber;
    this.state = state;
  }

  public RequestResponse(Parcel parcel) {
    // readString returns null where null was written, so any of the string fields may come back
    // null.
    this.networkState = parcel.readString();
    this.code = parcel.readInt();
    this.trackingNumber = parcel.readString();
    this.state = parcel.readString();
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.networkState);
    parcel.writeInt(this.code);
    parcel.writeString(this.trackingNumber);
    parcel.writeString(this.state);
  }

  public final String getNetworkState() {
    return this.networkState;
  }

  public final String getTrackingNumber() {
    return this.trackingNumber;
  }

  public final String getState() {
    return this.state;
  }
}
