/*
 * Callback that receives an x and y displacement through onMove.
 */
package com.sdk.platform.widget.image;

public interface MoveAnimationListener {
    void onMove(float moveX, float moveY);
}
