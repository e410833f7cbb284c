package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * A typeface at one size, as the paint that draws and measures it.
 */
public class PxCanvasFont {
    private Paint mPaint = new Paint();

    public PxCanvasFont(Typeface typeface, int nSize, boolean bUnderlined) {
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(typeface);
        mPaint.setTextSize(nSize);
        mPaint.setUnderlineText(bUnderlined);
    }

    public Paint GetFontPaint() {
        return mPaint;
    }

    /**
     * Distance from the top of the text rect down to the baseline.
     */
    public float GetOffset() {
        return -mPaint.getFontMetrics().ascent;
    }

    public int GetAscent() {
        return (int) Math.ceil(-mPaint.getFontMetrics().ascent);
    }

    public int GetDescent() {
        return (int) Math.ceil(mPaint.getFontMetrics().descent);
    }

    public int GetHeight() {
        return mPaint.getFontMetricsInt(null);
    }

    public int GetXHeight() {
        Rect bounds = new Rect();
        mPaint.getTextBounds("x", 0, 1, bounds);
        return bounds.height();
    }

    public boolean GetDrawSpaces() {
        return mPaint.measureText(" ") > 0;
    }

    public float TextWidth(String strText) {
        return mPaint.measureText(strText);
    }
}
