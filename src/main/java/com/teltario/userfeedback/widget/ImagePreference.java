/*
 * A settings row that shows this app's installed version name through a resource format string.
 * Its badge visibility comes from UserFeedbackUtil.shouldShowVersionBadgeForUpdate rather than
 * from a stored read flag. The layout is inflated in onCreateView, and summary and badge are
 * recomputed on each bind.
 */
package com.teltario.userfeedback.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.userfeedback.R;
import com.teltario.userfeedback.util.UserFeedbackUtil;

public class ImagePreference extends Preference {

    public Context mContext;

    public TextView  mVersionTextTitle;
    public TextView  mVersionTextSummary;
    public ImageView mVersionBadge;

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
                .getString(R.string.package_version_name));

        try {
            String summaryFormat = mContext.getResources().getString(
                    R.string.package_version_code);
            // Despite its name, this holds the versionName of the app's own package.
            String packageName = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName;
            // If the format were "Version %s" and versionName "2.1", the summary would read
            // "Version 2.1".
            String summary = String.format(summaryFormat, packageName);
            mVersionTextSummary.setText(summary);
            if (UserFeedbackUtil.shouldShowVersionBadgeForUpdate(mContext)) {
                mVersionBadge.setVisibility(View.VISIBLE);
            } else {
                mVersionBadge.setVisibility(View.GONE);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the summary text and badge visibility are left as the
            // layout defines them.
            e.printStackTrace();
        }

    }

    protected void updateVersionBadge() {
    }

}
