/*
 * When the version check reports completion, asks the activity to refresh its menu badge; the
 * callback passes no check result along.
 */
package com.teltario.userfeedback;

import com.teltario.userfeedback.util.CheckVersionCallback;

class UpdateCheckCallback extends CheckVersionCallback {

    final MainActivity activity;

    UpdateCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.updateMenuBadge();
    }
}
