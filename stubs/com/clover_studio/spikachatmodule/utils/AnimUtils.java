/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. Alpha fades with the
 * view's ViewPropertyAnimator.
 */
package com.clover_studio.spikachatmodule.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimUtils {

    /** Fades from one alpha to another, then hides the view (GONE) when the end alpha is 0, else shows it. */
    public static void fadeThenGoneOrVisible(final View view, float from, final float to, int duration) {
        view.setAlpha(from);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(to).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(to == 0f ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Fades from one alpha to another; the listener (may be null) gets the animation's events. */
    public static void fade(View view, float from, float to, int duration, AnimatorListenerAdapter listener) {
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(duration).setListener(listener);
    }
}
