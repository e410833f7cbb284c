package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

public class PxDrawClipPop extends PxDrawBase implements PxDrawItemBase {
    /**
     * Restores the matrix and clip saved by the matching PxDrawClipPush.
     */
    public int OnDraw(Canvas canvas) {
        try {
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPop err: %s", e.getMessage()));
        }
        return 0;
    }

    public int Type() {
        return PxCanvas.EPxDrawCMD_ClipPop;
    }

    /**
     * The record has no body.
     */
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        return GetOffsetLength();
    }
}
