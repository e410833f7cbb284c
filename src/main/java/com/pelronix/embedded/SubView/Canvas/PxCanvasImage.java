package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;

/**
 * An image of the canvas. An external one was decoded by Java from a file or asset; the others get
 * their pixels from native code through UpdateImage.
 */
public class PxCanvasImage {
    private Bitmap mBitmap;
    private boolean mBeExternal;

    public PxCanvasImage(Bitmap bitmap, boolean bExternal) {
        mBitmap = bitmap;
        mBeExternal = bExternal;
    }

    public Bitmap GetBitmap() {
        return mBitmap;
    }

    public void SetBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public boolean IsExternal() {
        return mBeExternal;
    }
}
