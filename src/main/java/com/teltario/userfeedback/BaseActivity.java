package com.teltario.userfeedback;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's screens with a framework ActionBar; a screen may give its own status-bar colour.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getCustomStatusBarBackground() != -1) {
            getWindow().setStatusBarColor(getCustomStatusBarBackground());
        }
    }

    /** The status bar's colour, -1 for the theme's. */
    public int getCustomStatusBarBackground() {
        return -1;
    }
}
