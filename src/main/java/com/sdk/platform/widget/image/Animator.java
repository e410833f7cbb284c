/*
 * Runs one Animation at a time for a GestureImageView on its own thread. While active, it calls
 * update with the milliseconds since the last step, asks the view to redraw, and waits for that
 * draw before the next step. When idle, it blocks on its monitor until activate or finish wakes
 * it. Call finish to end the thread.
 */
package com.sdk.platform.widget.image;

public class Animator extends Thread {

    private GestureImageView view;

    private boolean running = false;
    private boolean active = false;

    /**
     * Reset by activate, so the first step measures time from activation rather than from an
     * earlier run.
     */
    private long lastTime = -1L;

    private Animation animation;

    public Animator(GestureImageView view, String name) {
        super(name);
        this.view = view;
    }

    @Override
    public void run() {
        running = true;

        while (running) {
            // Leaves when update returns false, when cancel clears active, or when no animation
            // has been set.
            while (active && animation != null) {
                long time = System.currentTimeMillis();
                active = animation.update(view, time - lastTime);

                view.redraw();
                lastTime = time;

                // Polls in 32 ms waits until the draw completes. An interrupt stops the current
                // animation but not the thread.
                while (active) {
                    try {
                        if (view.waitForDraw(32L))
                            break;
                    } catch (InterruptedException e) {
                        active = false;
                    }
                }
            }

            synchronized (this) {
                // Rechecked under the lock that finish also takes: either finish ran first and
                // this skips waiting, or its notifyAll arrives after wait starts, so the thread
                // never sleeps forever.
                if (running) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        }
    }

    public synchronized void finish() {
        this.running = false;
        this.active = false;
        notifyAll();
    }

    /**
     * A running animation is stopped only by clearing active, and it gets no completion call
     * before it is replaced.
     */
    public void play(Animation animation) {
        if (active) {
            cancel();
        }
        this.animation = animation;
        activate();
    }

    public synchronized void activate() {
        lastTime = System.currentTimeMillis();
        active = true;
        notifyAll();
    }

    public void cancel() {
        active = false;
    }

}
