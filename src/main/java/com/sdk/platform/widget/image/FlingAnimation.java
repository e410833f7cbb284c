/*
 * Moves content by decaying velocity: each step gives the listener the distance covered in the
 * elapsed time, then scales both velocities down by factor. It stops when either axis slows to the
 * threshold.
 */
package com.sdk.platform.widget.image;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    /**
     * Fraction of velocity kept per step, not per second, so the decay speed depends on how often
     * update runs.
     */
    private float factor = 0.95f;
    private float threshold = 10f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView imageView, long millisPassed) {
        float delta = millisPassed / 1000f;

        float moveX = velocityX * delta;
        float moveY = velocityY * delta;

        velocityX *= factor;
        velocityY *= factor;

        // Both axes must stay above 10 units per second. With vx 1000 and vy 5, the fling stops
        // after its first step. With vx 1000 over 16 ms, moveX is 16 and vx becomes 950.
        boolean moving = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(moveX, moveY);
            // onMove fires on every step, including the final one, and onComplete fires on the
            // step that returns false.
            if (!moving) {
                listener.onComplete();
            }
        }

        return moving;
    }


    /**
     * Set both velocities before playing, because update overwrites them as they decay.
     */
    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }


    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
