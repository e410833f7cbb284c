package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

/**
 * One parsed draw command. UpdateData reads the command's body at offset and returns the bytes it
 * read; Type is the command's type byte.
 */
public interface PxDrawItemBase {
    int OnDraw(Canvas canvas);

    int Type();

    int UpdateData(byte[] data, int offset);
}
