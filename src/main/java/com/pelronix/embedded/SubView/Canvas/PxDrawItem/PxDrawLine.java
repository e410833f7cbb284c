/*
 * Decodes a line draw record from a byte buffer and paints it as one stroked segment under the
 * record's own transform matrix. UpdateData must run before OnDraw: starting from Reset(offset),
 * it reads matrix, width, type, color, start point and end point in that fixed order through the
 * base class parsers.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

public class PxDrawLine extends PxDrawBase implements PxDrawItemBase {
    private android.graphics.Matrix mMatrix = new android.graphics.Matrix();
    private Paint mPaint = new Paint();
    private float[] mPointStart = new float[] {0,0};
    private float[] mPointEnd = new float[] {0,0};
    private int mColor = 0;
    private int mWidth = 0;
    private int mType = 0;

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawLine;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        // A zero width means there is nothing to stroke, which is also the state before any record
        // is parsed.
        if(mWidth == 0)
            return 0;

        try {
            // The save/restore pair keeps this item's matrix from carrying over to items drawn
            // after it.
            canvas.save();
            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);

            mPaint.setStrokeWidth(mWidth);
            mPaint.setColor(mColor);

            canvas.drawLine(mPointStart[0],mPointStart[1],mPointEnd[0],mPointEnd[1],mPaint);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawLine err: %s", e.getMessage()));
        }

        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix,data);
        mWidth = ParseInt(data);
        mType = ParseInt(data);
        mColor = ParseColor(data);
        ParsePoint(mPointStart,data);
        ParsePoint(mPointEnd,data);
        return  GetOffsetLength();
    }
}
