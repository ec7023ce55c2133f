/*
 * A settings Preference whose row can carry a "new" badge image at the right edge of the title's
 * RelativeLayout parent. Each bind removes any badge tagged "new_badge" left by an earlier bind,
 * then adds a fresh one with a generated id. The title is laid out as multi-line text to the left
 * of the badge. showNewBadgeIcon records the wanted visibility in a field so later binds apply it,
 * and also updates the current badge if one has been bound.
 */
package com.teltario.userfeedback.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.userfeedback.R;

public class NewBadgePreference extends Preference {

    /**
     * Tag used to find and remove a badge added by an earlier bind of the same row view.
     */
    private static final String NEW_BADGE = "new_badge";

    /**
     * Badge from the most recent bind; it stays null until a bind finds the title inside a
     * RelativeLayout.
     */
    private ImageView mNewBadgeIcon;

    /**
     * Wanted badge state, kept apart from the view so it survives rebinding; false until
     * showNewBadgeIcon sets it.
     */
    private boolean isNewBadgeShown;

    public NewBadgePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewBadgePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewBadgePreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);

        if(tvTitle != null) {
            tvTitle.setSingleLine(false); // Allow a multi-line title.
            // The badge is added only when the title sits in a RelativeLayout, because the layout
            // rules below need one; other row layouts get just the multi-line title.
            if(tvTitle.getParent() != null && tvTitle.getParent() instanceof RelativeLayout) {
                // a recycled row keeps the badge of its last bind
                ((ViewGroup) tvTitle.getParent()).removeView(((View) tvTitle.getParent()).findViewWithTag(NEW_BADGE));
                mNewBadgeIcon = new ImageView(getContext());
                mNewBadgeIcon.setTag(NEW_BADGE);
                mNewBadgeIcon.setImageResource(R.drawable.new_badge);
                // A unique id lets the title's LEFT_OF rule below point at this badge.
                mNewBadgeIcon.setId(View.generateViewId());
                RelativeLayout.LayoutParams newIconParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                newIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                newIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ((ViewGroup) tvTitle.getParent()).addView(mNewBadgeIcon, newIconParams);
                RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
                // The title ends where the badge begins, so long text wraps before the icon
                // instead of running under it.
                titleLayoutParams.addRule(RelativeLayout.LEFT_OF, mNewBadgeIcon.getId());
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                tvTitle.setLayoutParams(titleLayoutParams);

                mNewBadgeIcon.setVisibility(
                        isNewBadgeShown ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void showNewBadgeIcon(boolean isShown) {
        isNewBadgeShown = isShown;
        // Before the first qualifying bind there is no view yet; the stored flag is applied when
        // the bind happens.
        if(mNewBadgeIcon != null) {
            mNewBadgeIcon.setVisibility(
                    isNewBadgeShown ? View.VISIBLE : View.GONE);
        }
    }
}
