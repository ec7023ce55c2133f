/*
 * Callback for scroll movement, with one method per direction.
 */
package com.uservoice.uservoicesdk.ui;

public interface ScrollDirectionListener {
    public void onScrollUp();

    public void onScrollDown();
}
