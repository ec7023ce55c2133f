/*
 * Watches layout passes of the window's decor view until the overflow button appears. On each pass
 * it searches the view tree depth first for an ImageView whose class name contains
 * OverflowMenuButton. Once the button is found, the listener removes itself, hands the button to
 * MainActivity and applies the activity's current overflow icon.
 */
package com.teltario.userfeedback;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Once the action bar is laid out, finds its overflow (menu) button, so the home screen can mark it "new".
 */
class OverflowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;
    final View decorView;

    OverflowLayoutListener(MainActivity activity, View decorView) {
        this.activity = activity;
        this.decorView = decorView;
    }

    @Override
    public void onGlobalLayout() {
        ImageView button = findOverflow(decorView);
        if (button != null) {
            // Removing the listener here ends the tree walks. Until the button is found, every
            // layout pass searches the whole tree again.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            activity.mOverflowButton = button;
            button.setImageDrawable(activity.mCurrentOverflowIcon);
        }
    }

    private static ImageView findOverflow(View view) {
        // The button is matched by its class name, not by an id, so any ImageView whose class name
        // contains that text is taken.
        if (view instanceof ImageView && view.getClass().getName().contains("OverflowMenuButton")) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried in order, and the first match anywhere in a subtree ends the
            // search.
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findOverflow(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
