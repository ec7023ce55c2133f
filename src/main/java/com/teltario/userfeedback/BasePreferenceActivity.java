package com.teltario.userfeedback;

import android.preference.PreferenceActivity;

/**
 * Base of the app's preference screens.
 */
public class BasePreferenceActivity extends PreferenceActivity {
}
