/*
 * Maps a package name to a category number by searching fixed package lists in order. The list at
 * index i stands for category i + 1, so the eight lists give 1 to 8, and any package that is not
 * listed gets OTHERS.
 */
package com.teltario.userfeedback.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The app list's categories: 0 is the most used apps, then Social, Personalization, Multimedia, Productivity,
 * Photography, Weather, Health, ZenLink and Others (app_category_* strings, in this order).
 */
public class AppCategory {
    /**
     * Returned for any package that no list holds; it is one past the last list's number, 8.
     */
    public static final int OTHERS = 9;

    /**
     * Index 0 here is category 1, Social, not the most-used category 0, which getAppCategory never
     * returns.
     */
    private static final List<List<String>> CATEGORIES = Arrays.asList(
            Arrays.asList("com.teltario.contacts", "com.teltario.asusincallui", "com.teltario.message",
                    "com.teltario.email", "com.teltario.zencircle"),
            Arrays.asList("com.teltario.launcher", "com.teltario.easylauncher", "com.teltario.kidslauncher",
                    "com.teltario.themeapp", "com.teltario.ime", "com.teltario.splendid", "com.teltario.flipcover2",
                    "com.teltario.flipcover3", "com.teltario.livewallpaper.asusdayscene",
                    "com.teltario.livewallpaper.asusmywater", "com.teltario.livewallpaper.asusmywater2"),
            Arrays.asList("com.teltario.music", "com.teltario.soundrecorder", "com.teltario.maxxaudio.audiowizard",
                    "com.teltario.wearablemusic", "com.teltario.microfilm", "tw.com.allsdk.asus.gamecenter"),
            Arrays.asList("com.teltario.browser", "com.teltario.calculator", "com.teltario.calendar",
                    "com.teltario.deskclock", "com.teltario.filemanager", "com.teltario.flashlight",
                    "com.teltario.quickmemo", "com.teltario.supernote", "com.teltario.task",
                    "com.teltario.backuprestore", "com.teltario.mobilemanager", "com.teltario.powersaver",
                    "com.teltario.sitd.whatsnext", "asus.hardware.pen"),
            Arrays.asList("com.teltario.camera", "com.teltario.rcamera2", "com.teltario.gallery",
                    "com.teltario.collage"),
            Arrays.asList("com.teltario.weathertime"),
            Arrays.asList("com.teltario.wellness"),
            Arrays.asList("com.teltario.linkrim", "com.teltario.sharerim", "com.teltario.wifip2p.networkgrouping",
                    "com.teltario.watchmanager", "asus.software.snapview"));

    public static int getAppCategory(String pkg, Context context) {
        // The first list containing the package wins, so a package listed twice gets the lower
        // number. A null package is in no list and gets OTHERS.
        for (int i = 0; i < CATEGORIES.size(); i++) {
            if (CATEGORIES.get(i).contains(pkg)) {
                // For example, a package in the third list, index 2, returns 3, Multimedia.
                return i + 1;
            }
        }
        return OTHERS;
    }
}
