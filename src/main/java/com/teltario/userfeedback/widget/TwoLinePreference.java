/*
 * A Preference whose title can wrap onto several lines: after the standard binding, it turns off
 * single-line mode on the framework title view and leaves everything else to the base class.
 */
package com.teltario.userfeedback.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TwoLinePreference extends Preference {
    public TwoLinePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwoLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinePreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        // The null check skips layouts that lack the standard title id.
        if (title != null) {
            title.setSingleLine(false);
        }
    }
}
