package com.uservoice.uservoicesdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Array;
import java.util.Locale;

/**
 * The beans go into bundles as the JSON the services parse them from.
 */
public abstract class BaseModel implements Parcelable {

    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss Z";

    /**
     * One shared Gson reads and writes every bean, so dates go out and come back in DATE_FORMAT.
     */
    static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bean goes into the parcel as one JSON string. Only what Gson serialises
        // survives the trip back through creator().
        dest.writeString(GSON.toJson(this));
    }

    static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    /**
     * The text as the app translates it: the string resource named prefix + the text in lower case, else the text.
     */
    static String translate(Context context, String prefix, String text) {
        // Lower-casing in Locale.US keeps the key the same on any device locale. Each run of other
        // characters becomes one underscore: prefix "uv_" and "Top Ideas!" give "uv_top_ideas_".
        String key = prefix + text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier answers 0 when the app has no such string, and the text is then kept as it
        // is.
        return id == 0 ? text : context.getString(id);
    }
}
