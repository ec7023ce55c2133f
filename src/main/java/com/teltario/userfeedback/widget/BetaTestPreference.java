/*
 * A settings row that shows the beta test title and summary in the shared version-preference
 * layout. A badge stays visible until the "read_beta_test" flag in the
 * "asus.preference.userfeedback" preferences is true. onCreateView inflates the layout, and
 * onBindView fills it each time the row is bound. updateBadge triggers a rebind so the flag is
 * read again after it changes.
 */
package com.teltario.userfeedback.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.userfeedback.R;

public class BetaTestPreference extends Preference {

    /**
     * Assigned only in onBindView, so this and the view fields below are null before the first
     * bind.
     */
    public Context mContext;

    public TextView  mVersionTextTitle;
    public TextView  mVersionTextSummary;
    public ImageView mVersionBadge;

    public BetaTestPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passes false for attachToRoot because the preference framework adds the returned row to
        // its parent itself.
        View layout = inflater.inflate(R.layout.asus_version_preference, parent, false);

        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mContext = getContext();

        mVersionTextTitle = (TextView) view.findViewById(R.id.title);
        mVersionTextSummary = (TextView) view.findViewById(R.id.summary);
        mVersionBadge = (ImageView) view.findViewById(R.id.version_badge);

        mVersionTextTitle.setText(mContext.getResources()
                .getString(R.string.beta_test_title));
        mVersionTextSummary.setText(mContext.getResources()
                .getString(R.string.beta_test_summary));

        SharedPreferences prefer = mContext
                .getSharedPreferences("asus.preference.userfeedback",
                        Context.MODE_PRIVATE);
        // A missing flag reads as false, so the badge shows until true is stored under this key.
        boolean hasRead = prefer.getBoolean(
                "read_beta_test", false);
        if (!hasRead) {
            mVersionBadge.setVisibility(View.VISIBLE);
        } else {
            mVersionBadge.setVisibility(View.GONE);
        }

    }

    /**
     * notifyChanged makes the framework bind the view again, and onBindView then re-reads
     * "read_beta_test".
     */
    public void updateBadge() {
        notifyChanged();
    }

}
