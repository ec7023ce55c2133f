package com.uservoice.uservoicesdk.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose header scrolls away first: a drag up scrolls the layout itself up to maxScrollY (the
 * header's height), then the child list scrolls; a drag down scrolls the list back to its top before the header.
 */
public class ScrollableLayout extends LinearLayout {

    private CanScrollVerticallyDelegate mDelegate;
    private int mMaxScrollY;
    private final int mTouchSlop;
    private float mLastY;
    private boolean mDragging;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mDelegate = delegate;
    }

    public void setMaxScrollY(int maxScrollY) {
        mMaxScrollY = maxScrollY;
    }

    public int getMaxScrollY() {
        return mMaxScrollY;
    }

    public void forceResetScrollY() {
        scrollTo(0, 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, mMaxScrollY)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dy = mLastY - event.getY();
            if (Math.abs(dy) > mTouchSlop && takesScroll(dy)) {
                mDragging = true;
                mLastY = event.getY();
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (mLastY - event.getY()));
            mLastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return true;
    }

    /**
     * Up (dy > 0) while the header shows; down while it is scrolled away and the child is at its top.
     */
    private boolean takesScroll(float dy) {
        if (dy > 0) {
            return getScrollY() < mMaxScrollY;
        }
        return getScrollY() > 0 && (mDelegate == null || !mDelegate.canScrollVertically(-1));
    }
}
