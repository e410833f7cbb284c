/*
 * Draw command that saves the canvas, replaces its matrix and clips to a rectangle. UpdateData
 * reads a 24-byte matrix and a 16-byte rect and returns 40.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

public class PxDrawClipPush extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix(); // 矩阵
    private Rect mClipRect = new Rect(); // 裁剪坐标

    public int OnDraw(Canvas canvas) {
        try {
            // This save is not restored here, so the matrix and the clip stay in force for the
            // draws that follow until a later restore.
            canvas.save();
            canvas.setMatrix(mMatrix);
            canvas.clipRect(mClipRect);
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPush err: %s", e.getMessage()));
        }
        return 0;
    }

    public int Type() {
        return PxCanvas.EPxDrawCMD_ClipPush;
    }

    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mClipRect, data);
        return GetOffsetLength();
    }
}
