/*
 * A round ImageButton whose background is rebuilt from two colours whenever either one changes.
 * attachToListView installs ListScrollDetector as the list's scroll listener; it compares each
 * scroll position with the last one and calls toggle. toggle slides the button below its parent's
 * bottom edge or back into place. mVisible keeps repeated calls in one direction from restarting
 * the animation.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

/**
 * A round ImageButton in two colours (normal, pressed). Attached to a list, it hides while the list
 * scrolls down and comes back when it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

    private int mColorNormal = Color.DKGRAY;
    private int mColorPressed = Color.GRAY;
    private boolean mVisible = true;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        updateBackground();
    }

    public void setColorNormal(int color) {
        mColorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        mColorPressed = color;
        updateBackground();
    }

    public void attachToListView(AbsListView listView) {
        // Replaces any scroll listener the list already had, since a list holds only one.
        listView.setOnScrollListener(new ListScrollDetector(new ScrollDirectionListener() {

            @Override
            public void onScrollUp() {
                toggle(true);
            }

            @Override
            public void onScrollDown() {
                toggle(false);
            }
        }));
    }

    private void updateBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed comes first because StateListDrawable takes the first matching entry, and the
        // empty state set matches everything; in the other order the pressed colour would never
        // show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createCircle(mColorPressed));
        drawable.addState(new int[]{}, createCircle(mColorNormal));
        setBackground(drawable);
    }

    private static ShapeDrawable createCircle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }

    private void toggle(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            int translationY = 0;
            if (!visible) {
                View parent = (View) getParent();
                // Example: with a parent 1000 px tall and the button's top at 850, the button
                // moves 150 px down, to just below the parent's bottom. With no parent, it moves
                // by its own height.
                translationY = parent != null ? parent.getHeight() - getTop() : getHeight();
            }
            // Showing animates back to translation 0.
            animate().translationY(translationY);
        }
    }

    /**
     * Tells the listener which way the list moves: down is toward its end.
     */
    private static class ListScrollDetector implements AbsListView.OnScrollListener {
        private final ScrollDirectionListener mListener;
        private int mLastFirstVisibleItem;
        private int mLastTop;

        ListScrollDetector(ScrollDirectionListener listener) {
            mListener = listener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With no child to measure there is nothing to compare, so the last position is kept.
            if (visibleItemCount == 0)
                return;
            int top = view.getChildAt(0).getTop();
            // Example: the first item stays 3 and its top goes from -20 to -40, so the content
            // moved up and the list is scrolling down.
            if (firstVisibleItem > mLastFirstVisibleItem
                    || (firstVisibleItem == mLastFirstVisibleItem && top < mLastTop)) {
                mListener.onScrollDown();
            } else if (firstVisibleItem < mLastFirstVisibleItem
                    || (firstVisibleItem == mLastFirstVisibleItem && top > mLastTop)) {
                mListener.onScrollUp();
            }
            // Stored on every call, so each call is compared with the one before it. The first
            // call compares against item 0 at top 0.
            mLastFirstVisibleItem = firstVisibleItem;
            mLastTop = top;
        }
    }
}
