/*
 * Declares one no-argument callback, AnimationComplete, which implementers receive when an
 * animation finishes.
 */
package com.teltario.userfeedback.diagnosis;

public interface AnimationObserver {
    public void AnimationComplete();
}
