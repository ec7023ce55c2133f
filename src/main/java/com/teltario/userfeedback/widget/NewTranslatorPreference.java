/*
 * A Preference that, on each bind, lets its summary text wrap over many lines without an ellipsis,
 * so a long translator list shows in full.
 */
package com.teltario.userfeedback.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class NewTranslatorPreference extends Preference {

    public NewTranslatorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewTranslatorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewTranslatorPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row layout must contain an android.R.id.summary view; the lines below use it without
        // a null check.
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        // Clearing the ellipsize mode keeps wrapped text from being cut off with "…".
        summary.setEllipsize(null);
        summary.setSingleLine(false); // To show all translators, not only one line.
    }

}
