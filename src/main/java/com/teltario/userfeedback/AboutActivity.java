package com.teltario.userfeedback;

import android.os.Bundle;

/**
 * About: the version row and the translators' credits.
 */
public class AboutActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about);
    }
}
