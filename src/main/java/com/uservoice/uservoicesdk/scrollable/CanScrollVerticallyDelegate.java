package com.uservoice.uservoicesdk.scrollable;

/**
 * Tells ScrollableLayout whether its scrolling child can still scroll in a direction (negative: up).
 */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
