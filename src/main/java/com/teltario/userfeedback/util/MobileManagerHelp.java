package com.teltario.userfeedback.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uservoice.uservoicesdk.util.LogUtils;

public class MobileManagerHelp {
    private static final String TAG = MobileManagerHelp.class.getSimpleName();

    private Context mContext;

    private static MobileManagerHelp mInstance;
    /**
     * The first context passed is kept for the life of the process, and later calls ignore their
     * argument.
     */
    public static MobileManagerHelp getInstance (Context c) {
        if (mInstance == null)
            mInstance = new MobileManagerHelp(c);
        return mInstance;
    }

    private MobileManagerHelp () {}
    private MobileManagerHelp (Context c) {
        mContext = c;
    }

    public boolean runBoost() {
        LogUtils.v(TAG, "runBoost");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The cleanup screen is reached only through this link, so it works only if an installed
        // app handles it.
        intent.setData(Uri.parse("mobilemanager://function/entry/CleanupFragment"));

        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return false;
    }

    public boolean runOptimize() {
        LogUtils.v(TAG, "runOptimize");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("mobilemanager://function/entry/Optimize"));

        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return false;
    }
}
