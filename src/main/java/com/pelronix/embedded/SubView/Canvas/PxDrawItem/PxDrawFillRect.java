/*
 * Fills a rectangle in one color under its own matrix, with rounded corners when a radius is set.
 * UpdateData reads the matrix, rect, color and eight radii, 76 bytes in that order. OnDraw then
 * draws the values parsed last.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

public class PxDrawFillRect extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix(); // 矩阵
    private Rect mRect = new Rect(); // 大小坐标
    private Paint mPaint = new Paint();
    private float[] mRadius = {0, 0, 0, 0, 0, 0, 0, 0}; // 圆角半径
    private int mColor = 0; // 背景颜色

    /**
     * Only the first two of the eight radii count; they become the x and y corner radius passed to
     * drawRoundRect.
     */
    private boolean HasRadius() { return mRadius[0] > 0 || mRadius[1] > 0; }
    private boolean SupportRadius() { return true; }

    /** 画矩形 */
    private void DrawRect(Canvas canvas) {
        if (HasRadius() && SupportRadius()) {
            // Antialiasing stays switched on for this paint in all later draws, square ones
            // included.
            mPaint.setAntiAlias(true);
            canvas.drawRoundRect(mRect.left, mRect.top, mRect.right,
                    mRect.bottom, mRadius[0], mRadius[1], mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
    }

    public int OnDraw(Canvas canvas) {
        // A zero-width or zero-height rect returns before any save, so nothing is drawn or pushed.
        if (mRect.width() == 0 || mRect.height() == 0) {
            return 0;
        }

        try {
            canvas.save();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
            // setMatrix replaces the canvas matrix outright; the restore below brings back the
            // previous matrix.
            canvas.setMatrix(mMatrix);
            DrawRect(canvas);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("FillRect err: %s", e.getMessage()));
        }
        return 0;
    }

    public int Type() {
        return PxCanvas.EPxDrawCMD_FillRect;
    }

    /** 解析数据 */
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix, data);
        ParseRect(mRect, data);
        mColor = ParseColor(data);
        ParseRadius(mRadius, data);
        return GetOffsetLength();
    }
}
