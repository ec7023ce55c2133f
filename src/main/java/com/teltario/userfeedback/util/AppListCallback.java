package com.teltario.userfeedback.util;

/**
 * Told when an app of the app list was opened, so the list can re-sort by frequency.
 */
public interface AppListCallback {
    void updateFrequency(String pkg);
}
