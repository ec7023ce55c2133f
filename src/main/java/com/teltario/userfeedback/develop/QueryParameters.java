/*
 * Keeps a map of request parameters, saves every write to the default SharedPreferences, and
 * renders the non-null entries as a URL-encoded form body.
 */
package com.teltario.userfeedback.develop;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class QueryParameters {
    private Context mContext;
    /**
     * A null value marks a known key with nothing set: it stays listed for editing, but toString
     * skips it.
     */
    Map<String, Object> mParameters = new HashMap<String, Object>();

    QueryParameters(Context context) {
        mContext = context;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : mParameters.entrySet()) {
            if (e.getValue() != null) {
                // The ampersand goes before every entry after the first one written, so skipped
                // nulls leave no stray separators. Only values are Uri-encoded; keys are appended
                // as they are.
                if (sb.toString().length() > 0) sb.append("&");
                sb.append(e.getKey().toString()).append("=").append(Uri.encode(e.getValue().toString()));
            }
        }
        return sb.toString();
    }

    public void setParameter(String key, Object value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        // Empty text counts as unset. For example, clearing Page in the dialog stores null and
        // removes the preference, so Page= is dropped from the next body.
        if (value == null || value.toString().isEmpty()) {
            mParameters.put(key, null);
            editor.remove(key);
        } else {
            mParameters.put(key, value);
            editor.putString(key, value.toString());
        }
        // apply() saves the preference in the background; the map is already updated.
        editor.apply();
    }

    public Object getPreferedValue(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getString(key, null);
    }

    public Map<String, Object> getCurrentParameters() {
        return mParameters;
    }
}
