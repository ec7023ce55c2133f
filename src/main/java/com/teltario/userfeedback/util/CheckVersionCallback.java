package com.teltario.userfeedback.util;

public abstract class CheckVersionCallback {
    /**
     * The latest version has been read.
     */
    public abstract void onComplete();
}
