package com.teltario.userfeedback;

import android.app.Activity;

/**
 * The app's screens with a framework ActionBar; AiChatActivity overrides its status-bar hook, which nothing applies.
 */
public class BaseActivity extends Activity {

    /** The status bar's colour, -1 for the theme's. */
    public int getCustomStatusBarBackground() {
        // Subclasses return a colour to replace this default.
        return -1;
    }
}
