package com.teltario.userfeedback.util;

/**
 * Receives the count of new articles once it has been calculated.
 */
public abstract class NoticesCallback {
    /**
     * @param no The number of new articles.
     */
    public abstract void onNewArticlesCalcComplete(int no);
}
