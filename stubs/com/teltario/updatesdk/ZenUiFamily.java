/*
 * Stand-in for the vendor update SDK's ZenUiFamily (com.teltario.updatesdk): not served. It opens the store's list
 * of the vendor's apps, when a store is there.
 */
package com.teltario.updatesdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class ZenUiFamily {

    public static void launchZenUiFamily(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ZenUI"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ZenUiFamily", "no store");
        }
    }
}
