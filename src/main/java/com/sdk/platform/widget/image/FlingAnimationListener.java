/*
 * Receives each fling step's displacement and the fling's completion.
 */
package com.sdk.platform.widget.image;

public interface FlingAnimationListener {

    void onComplete();

    void onMove(float moveX, float moveY);
}
