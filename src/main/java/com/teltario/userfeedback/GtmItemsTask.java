/*
 * Reads two Tag Manager switches off the main thread. Then, on the main thread, it stores them on
 * the LiveChat and DeviceExamine tiles and asks MainActivity to recheck each tile. The pager
 * adapter is rebuilt only if either check reports a change.
 */
package com.teltario.userfeedback;

import android.os.AsyncTask;

import com.teltario.userfeedback.mainpage.MainPageItem;
import com.teltario.userfeedback.util.GTMUtils;

/**
 * Reads from Tag Manager whether the LiveChat and DeviceExamine tiles are on, then shows the tiles anew.
 */
class GtmItemsTask extends AsyncTask<Void, Void, boolean[]> {
    final MainActivity activity;

    GtmItemsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected boolean[] doInBackground(Void... params) {
        // Index 0 is LiveChat and index 1 is DeviceExamine; onPostExecute reads them back in that
        // order.
        return new boolean[] {GTMUtils.isLiveChatEnabled(activity, true), GTMUtils.isDeviceExamineEnabled(activity, true)};
    }

    @Override
    protected void onPostExecute(boolean[] enabled) {
        MainPageItem.LiveChat.setIsEnabledByGTM(enabled[0]);
        MainPageItem.DeviceExamine.setIsEnabledByGTM(enabled[1]);
        boolean changed = activity.checkSupportItem(activity.mContext, MainPageItem.LiveChat);
        // Uses |= rather than ||, so the DeviceExamine check always runs even when LiveChat
        // already changed.
        changed |= activity.checkSupportItem(activity.mContext, MainPageItem.DeviceExamine);
        if (changed) {
            activity.updatePagerAdapter();
        }
    }
}
