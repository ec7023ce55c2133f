/*
 * Reacts to package add, remove, replace and change broadcasts by rechecking support for one
 * related home page item. The package name from the intent data is matched against three known
 * names, each tied to one MainPageItem, which checkSupportItem re-evaluates on the activity's
 * context. If that check returns true, the activity rebuilds its pager adapter; other actions and
 * packages change nothing.
 */
package com.teltario.userfeedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.userfeedback.mainpage.MainPageItem;
import com.uservoice.uservoicesdk.util.LogUtils;

class PackageStateReceiver extends BroadcastReceiver {

    final MainActivity activity;

    PackageStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(action) ||
                Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // The data URI has the form package:<name>, so its scheme-specific part is the bare
            // package name.
            final String pkgName = intent.getData().getEncodedSchemeSpecificPart();
            // Starts false so a package outside the three known names leaves the pager untouched.
            boolean updatePagerAdapter = false;

            LogUtils.d(MainActivity.TAG, "Package change - name: ", pkgName);

            if ("com.teltario.mobilemanager".equals(pkgName)) {
                // At most one branch runs, so the OR simply records that branch's checkSupportItem
                // result.
                updatePagerAdapter |= activity.checkSupportItem(activity.mContext, MainPageItem.MobileMgr);
                LogUtils.d(MainActivity.TAG, "Package change - name: ", pkgName,
                        ", action: ", action,
                        ", supported: ", MainPageItem.MobileMgr.isSupported());
            } else if ("com.teltario.ia.asusapp".equals(pkgName)) {
                updatePagerAdapter |= activity.checkSupportItem(activity.mContext, MainPageItem.LiveChat);
                LogUtils.d(MainActivity.TAG, "Package change - name: ", pkgName,
                        ", action: ", action,
                        ", supported: ", MainPageItem.LiveChat.isSupported());
            } else if ("com.teltario.atd.smmitest".equals(pkgName)) {
                updatePagerAdapter |= activity.checkSupportItem(activity.mContext, MainPageItem.DeviceExamine);
                LogUtils.d(MainActivity.TAG, "Package change - name: ", pkgName,
                        ", action: ", action,
                        ", supported: ", MainPageItem.DeviceExamine.isSupported());
            }

            // For example, removing the package tied to MobileMgr leads to one adapter rebuild
            // when checkSupportItem returns true for it.
            if (updatePagerAdapter) {
                activity.updatePagerAdapter();
            }
        }
    }
}
