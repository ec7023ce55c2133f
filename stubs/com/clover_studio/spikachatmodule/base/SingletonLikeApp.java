/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. Holds the chat Config
 * (in memory, and stored in shared preferences), and reports the app going to the background / foreground as
 * the LocalBroadcasts "application_paused" / "application_resumed".
 */
package com.clover_studio.spikachatmodule.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.clover_studio.spikachatmodule.models.Config;

public class SingletonLikeApp {

    public static final String APPLICATION_PAUSED = "application_paused";
    public static final String APPLICATION_RESUMED = "application_resumed";

    private static SingletonLikeApp instance;

    private Config config;
    private Application trackedApplication;

    public static synchronized SingletonLikeApp getInstance() {
        if (instance == null) {
            instance = new SingletonLikeApp();
        }
        return instance;
    }

    /** The Config set last; else the stored one; else a default Config("", ""). Never null. */
    public Config getConfig(Context context) {
        if (config != null) {
            return config;
        }
        Config stored = getSharedPreferences(context).getConfig();
        return stored != null ? stored : new Config("", "");
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public ChatPreferences getSharedPreferences(Context context) {
        return new ChatPreferences(context);
    }

    /** Starts following the app's activities: first one started → "application_resumed", last one stopped → "application_paused". */
    public synchronized void setApplicationState(Context context) {
        final Application app = (Application) context.getApplicationContext();
        if (app == trackedApplication) {
            return;
        }
        trackedApplication = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(APPLICATION_RESUMED));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (started > 0 && --started == 0) {
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(APPLICATION_PAUSED));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The chat's shared preferences ("spika_prefs"): the stored Config. */
    public static class ChatPreferences {

        private static final String KEY_API_BASE_URL = "config_api_base_url";
        private static final String KEY_SOCKET_URL = "config_socket_url";

        private final SharedPreferences prefs;

        ChatPreferences(Context context) {
            prefs = context.getApplicationContext().getSharedPreferences("spika_prefs", Context.MODE_PRIVATE);
        }

        /** Stores the Config; null removes it. */
        public void setConfig(Config config) {
            if (config == null) {
                prefs.edit().remove(KEY_API_BASE_URL).remove(KEY_SOCKET_URL).apply();
            } else {
                prefs.edit().putString(KEY_API_BASE_URL, config.apiBaseUrl)
                        .putString(KEY_SOCKET_URL, config.socketUrl).apply();
            }
        }

        /** The stored Config, or null. */
        public Config getConfig() {
            if (!prefs.contains(KEY_API_BASE_URL)) {
                return null;
            }
            return new Config(prefs.getString(KEY_API_BASE_URL, ""), prefs.getString(KEY_SOCKET_URL, ""));
        }
    }
}
