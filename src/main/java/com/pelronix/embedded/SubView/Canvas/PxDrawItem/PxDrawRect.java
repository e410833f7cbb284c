/*
 * Decodes a rectangle border record and strokes it in one of three styles chosen once per update.
 * UpdateData reads matrix, rect, per-side widths, line type, per-side colors and corner radii,
 * then SelectBorderType sets mBorderType, which OnDraw reads to pick its drawing branch. Each
 * style insets its strokes by half their width so the border stays inside the rect.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawRect extends PxDrawBase implements PxDrawItemBase {
    private android.graphics.Matrix mMatrix = new android.graphics.Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();
    /**
     * Per-side values are indexed 0 left, 1 top, 2 right, 3 bottom, as the Colorful branch draws
     * them; the Round and Simple branches use only index 0.
     */
    private int[] mWidths = new int [] {0,0,0,0};
    private int[] mColors = new int [] {0,0,0,0};
    //Radius[0] : leftTop x  Radius[1]:leftTop y ...
    private float[] mRadius = new float[] {0,0,0,0,0,0,0,0};
    private BorderType mBorderType = BorderType.Simple;

    private boolean SupportRoundBorder(){
        return true;
    }
    //判断是否是圆角
    private boolean HasRadius(){
        // Only the first corner's x and y radii are checked, and only they are passed to
        // drawRoundRect, so all four corners share one radius pair.
        if(mRadius[0] > 0||mRadius[1] > 0)
            return true;
        return false;
    }

    //判断发border type
    private void SelectBorderType(){
        // The checks run in priority order: any radius selects Round even when the sides differ in
        // width or color, so per-side values are then ignored.
        if(HasRadius()&&SupportRoundBorder()){
            mBorderType = BorderType.Round;
            return;
        }

        // Colorful is chosen when PxDrawUtil.HasDiffElement reports the four widths or the four
        // colors; otherwise one width and color serve the whole rect.
        if(PxDrawUtil.HasDiffElement(mWidths,4)||PxDrawUtil.HasDiffElement(mColors,4)) {
            mBorderType = BorderType.Colorful;
            return;
        }

        mBorderType = BorderType.Simple;
    }

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawRect;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        // An empty rect draws nothing, including before the first UpdateData.
        if(mRect.width() == 0 || mRect.height() == 0)
            return 0;

        try {
            canvas.save();
            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);

            if(mBorderType==BorderType.Round&&SupportRoundBorder()){
                int width = mWidths[0];
                if(width > 0) {
                    // Strokes are centered on their path, so moving each edge inward by half the
                    // width keeps the stroke inside the rect; for width 4 and left 10 the path
                    // runs at 12 and the stroke covers 10 to 14.
                    float adjustLength = width / 2.0f;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[0]);
                    mPaint.setAntiAlias(true);
                    canvas.drawRoundRect(mRect.left+adjustLength,mRect.top+adjustLength,mRect.right - adjustLength,mRect.bottom - adjustLength,mRadius[0],mRadius[1],mPaint);
                }
            }else if(mBorderType==BorderType.Simple){
                int width = mWidths[0];
                if(width > 0) {
                    float adjustLength = width / 2.0f;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[0]);
                    canvas.drawRect(mRect.left+adjustLength,mRect.top+adjustLength,mRect.right - adjustLength,mRect.bottom - adjustLength,mPaint);
                }
            }else if(mBorderType==BorderType.Colorful){
                int width = mWidths[0];
                int height = mRect.height();
                if(width > 0) {
                    //left
                    float adjustLength = width / 2.0f;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[0]);
                    // Each side spans the full rect length, so adjacent sides overlap in the
                    // corners and the side drawn later paints over the earlier one.
                    canvas.drawLine(mRect.left + adjustLength,mRect.top,mRect.left + adjustLength,mRect.top + height,mPaint);
                }
                width = mWidths[1];
                int width2 = mRect.width();
                if(width > 0) {
                    //top
                    float adjustLength = width / 2.0f;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[1]);
                    canvas.drawLine(mRect.left,mRect.top+adjustLength,mRect.left+width2,mRect.top+adjustLength,mPaint);
                }
                width = mWidths[2];
                if(width > 0) {
                    //right
                    float adjustLength = width / 2.0f;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[2]);
                    canvas.drawLine(mRect.left - adjustLength+width2,mRect.top,mRect.left+width2 - adjustLength,mRect.top + height,mPaint);
                }
                width = mWidths[3];
                if(width > 0) {
                    //bottom
                    float adjustLength = width / 2.0f;
                    mPaint.setStrokeWidth(width);
                    mPaint.setColor(mColors[3]);
                    canvas.drawLine(mRect.left,mRect.top - adjustLength+height,mRect.left + width2,mRect.top - adjustLength + height,mPaint);
                }
            }

            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
        }

        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        ParseMatrix(mMatrix,data);
        ParseRect(mRect,data);
        ParseWidth(mWidths,data);
        ParseLineType(data);
        ParseColor(mColors,data);
        ParseRadius(mRadius,data);
        // The style is recomputed after every parse so it matches the widths, colors and radii
        // just read.
        SelectBorderType();
        return  GetOffsetLength();
    }
}
