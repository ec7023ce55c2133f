/*
 * Reads theme state for a context: whether night mode is off, and one color attribute resolved
 * from a given style resource.
 */
package com.teltario.commonres;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;

public class AsusResTheme {
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean isLightTheme(Context context) {
        // Masking uiMode keeps only the night bits, so both "night off" and "undefined" count as
        // light.
        return (context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) !=
                Configuration.UI_MODE_NIGHT_YES;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAttributeColorRes(Context context, int resid, int attrsId ){
        int colorId = 0;
        // An attribute id of zero skips the lookup and returns 0, the same value given when the
        // style lacks the color.
        if ( attrsId != 0 ) {
            TypedArray a = context.getTheme().obtainStyledAttributes( resid, new int[] { attrsId } );
            colorId = a.getColor(0, 0 );
            a.recycle();
        }
        return colorId;
    }
}
