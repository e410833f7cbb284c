/*
 * Decodes a text record and draws its string at the rect's top-left corner, using the paint of a
 * font looked up by id in PxCanvasMgr. UpdateData reads font id, string, matrix, rect and fill
 * color, then blur, spacing, stroke width and stroke color; OnDraw applies the matrix and fill
 * color and adds the font's offset to the rect top to place the baseline.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.util.Arrays;

public class PxDrawText extends PxDrawBase implements PxDrawItemBase {
    private float mTextOffset = 0;
    private Matrix mMatrix = new android.graphics.Matrix();
    private Rect mTextRect = new Rect();
    private String mDrawText = "";
    private int mColor = 0;
    private int mFontId = 0;

    // parsed but not used for drawing
    private float mBlur = 0;
    private float mSpacing = 0;
    private float mStrokeWidth = 0;
    private int mStrokeColor = 0;

    @Override
    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawText;
    }

    /**
     * Looking up the font also refreshes mTextOffset, so OnDraw must call this before it uses the
     * offset.
     */
    private Paint GetPaintByFontId(){
        PxCanvasFont font = PxCanvasMgr.Ptr().GetFontById(mFontId);
        if (font != null) {
            // The offset is taken from the requested font when it exists, otherwise from the
            // default font.
            mTextOffset = font.GetOffset();
        } else {
            font = PxCanvasMgr.Ptr().GetDefaultFont();
            mTextOffset = font.GetOffset();
        }
        return font.GetFontPaint();
    }

    private boolean ValidLen(int len){
        // Fewer than 62 bytes after offset cannot hold a full record, so it is rejected before
        // anything is parsed.
        return len > 61;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        try {
            Paint paint = GetPaintByFontId();
            if(paint != null) {
                canvas.save();
                canvas.setMatrix(mMatrix);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mColor);
                canvas.drawText(mDrawText,mTextRect.left,mTextRect.top + mTextOffset,paint);
                canvas.restore();
            }

        } catch (Exception e) {
            PxLog.Error(String.format("DrawText err: %s", e.getMessage()));
        }

        return 0;
    }

    @Override
    public int UpdateData(byte[] data, int offset) {
        if(ValidLen(data.length - offset)) {
            Reset(offset);
            mFontId = ParseInt(data);
            //注意：先解析str
            int strLen = ParseInt(data);
            // The string must end before the last byte of data; otherwise the previous text is
            // kept, but the cursor still advances by strLen.
            if ((mOffset + strLen) < data.length) {
                // The bytes are decoded with the platform default charset; e.g. with mOffset at 8
                // and strLen 5, bytes 8 to 12 become the text and parsing resumes at 13.
                mDrawText = new String(Arrays.copyOfRange(data,mOffset,mOffset + strLen));
            }else{
                PxLog.Error("DrawText parse error   strLen:" + (mOffset + strLen) + " < data.length:" + data.length);
            }
            mOffset += strLen;
            ParseMatrix(mMatrix,data);
            ParseRect(mTextRect,data);
            mColor = (int)ParseColor(data);
            mBlur = ParseFloat(data);

            mSpacing = ParseFloat(data);
            mStrokeWidth = ParseFloat(data);
            mStrokeColor = (int)ParseColor(data);
            return  GetOffsetLength();
        }

        PxLog.Error("Draw Text Error len:" + data.length);
        // A record that is too short still reports 10 consumed bytes.
        return  10;
    }
}
