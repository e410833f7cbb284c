package com.sdk.platform.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * Image view driven by the Animator thread: redraw() asks for a frame and waitForDraw() waits
 * until onDraw has drawn it.
 */
public class GestureImageView extends ImageView {
    private final Object drawLock = new Object();
    private boolean drawn;

    public GestureImageView(Context context) {
        super(context);
    }

    public void redraw() {
        synchronized (drawLock) {
            drawn = false;
        }
        postInvalidate();
    }

    public boolean waitForDraw(long timeout) throws InterruptedException {
        synchronized (drawLock) {
            if (!drawn) {
                drawLock.wait(timeout);
            }
            return drawn;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (drawLock) {
            drawn = true;
            drawLock.notifyAll();
        }
    }
}
