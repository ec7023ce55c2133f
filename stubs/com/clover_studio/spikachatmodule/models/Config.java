/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. The chat server
 * addresses; Parcelable, since the chat screen reads it from the "CONFIG" extra.
 */
package com.clover_studio.spikachatmodule.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {

    public String apiBaseUrl;
    public String socketUrl;

    public Config(String apiBaseUrl, String socketUrl) {
        this.apiBaseUrl = apiBaseUrl;
        this.socketUrl = socketUrl;
    }

    protected Config(Parcel in) {
        apiBaseUrl = in.readString();
        socketUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiBaseUrl);
        dest.writeString(socketUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
