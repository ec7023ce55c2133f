package com.teltario.push.analytics;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class PushHashTracker {
    /**
     * One new thread per call, because trackAppOpened makes blocking network requests.
     */
    public static void sendPushHash(Context context, Intent intent) {
        new Thread(new PushHashTask(intent, context)).start();
    }

    /**
     * Starts at 0, the value of View.SCROLL_AXIS_NONE.
     */
    private int scrollAxes;

    public PushHashTracker(ViewGroup child) {
    }

    /**
     * Sets the axes being scrolled directly.
     *
     * @param axes the axes being scrolled directly
     */
    public void setScrollAxes(int axes) {
        scrollAxes = axes;
    }

    /**
     * Returns the current axes of nested scrolling.
     *
     * @return the current nested scrolling axes
     */
    public int getNestedScrollAxes() {
        return scrollAxes;
    }

    /**
     * Clears the current nested scrolling axes.
     */
    public void resetScrollAxes() {
        scrollAxes = View.SCROLL_AXIS_NONE;
    }
}
