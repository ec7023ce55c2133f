/*
 * Reads the push payload from an intent's data extra and, when it carries a push_hash, reports an
 * app-opened event through a new ParseClient. PushHashTracker runs it on a thread of its own.
 */
package com.teltario.push.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.push.parse.ParseClient;

import org.json.JSONObject;

final class PushHashTask implements Runnable {
    private Intent intent;
    private Context context;

    PushHashTask(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    public final void run() {
        try {
            if (intent != null) {
                String data = intent.getStringExtra("data");
                JSONObject jObject = new JSONObject(data);
                if (jObject.has("push_hash")) {
                    String push_hash = jObject.getString("push_hash");
                    Log.d("", "Push Hash:" + push_hash);
                    ParseClient parseClient = new ParseClient(context);
                    parseClient.trackAppOpened(context, push_hash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
