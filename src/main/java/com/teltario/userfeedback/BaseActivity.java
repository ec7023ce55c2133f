package com.teltario.userfeedback;

import android.app.Activity;

/**
 * The app's screens with a framework ActionBar.
 */
public class BaseActivity extends Activity {
}
