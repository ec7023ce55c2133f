/*
 * Stand-in for the LogTool app's capture service, which LogToolService and LogStateActivity bind by the component
 * the system properties logtool.package and logtool.class name. It belongs to another app: runs and tests register
 * it through Robolectric. It keeps each task's capture state and profile.
 */
package com.teltario.logtool.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltario.logtool.LogToolStub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LogToolAppService extends Service {

    /** Capture state of each tracking number: capturing, terminated. */
    public static final Map<String, String> STATES = new HashMap<>();
    /** The profile each task captures. */
    public static final Map<String, String> PROFILES = new HashMap<>();

    private final LogToolStub binder = new LogToolStub() {
        public int start(String trackingNumber, String[] profile, String beginTime, String endTime) {
            if (trackingNumber == null || profile == null || profile.length == 0) {
                return 0;
            }
            STATES.put(trackingNumber, "capturing");
            PROFILES.put(trackingNumber, Arrays.toString(profile) + " " + beginTime + " - " + endTime);
            return 1;
        }

        public int update(String trackingNumber, String[] profile, String beginTime, String endTime) {
            if (!"capturing".equals(STATES.get(trackingNumber)) || profile == null) {
                return 0;
            }
            PROFILES.put(trackingNumber, Arrays.toString(profile) + " " + beginTime + " - " + endTime);
            return 1;
        }

        public boolean terminate(String trackingNumber, int reason) {
            boolean running = "capturing".equals(STATES.get(trackingNumber));
            STATES.put(trackingNumber, "terminated");
            return running;
        }

        public String queryLogTool(String trackingNumber, int flag) {
            String state = STATES.get(trackingNumber);
            return state == null ? "none" : state;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
