/*
 * Callbacks for position, touch and scale reports from a gesture image view.
 */
package com.sdk.platform.widget.image;

public interface GestureImageViewListener {
    void onPosition(float x, float y);

    void onTouch(float currentX, float y);

    void onScale(float scale);
}
