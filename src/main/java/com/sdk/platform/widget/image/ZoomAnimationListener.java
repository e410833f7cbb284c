/*
 * Callback that receives a zoom value with its center point, plus completion.
 */
package com.sdk.platform.widget.image;

public interface ZoomAnimationListener {
    void onZoom(float zoom, float centerX, float centerY);

    void onComplete();
}
