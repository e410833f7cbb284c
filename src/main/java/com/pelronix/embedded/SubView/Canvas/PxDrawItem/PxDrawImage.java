/*
 * Draws a bitmap, looked up by id, into a destination rect under its own matrix, with an optional
 * rounded-corner clip. UpdateData reads 117 bytes in this order: image id, matrix, destination and
 * source rects, color, eight radii, 20 slice bytes and one repeat byte. When all four slice
 * offsets are nonzero, OnDraw draws a nine-slice border through DrawSliceImage. Otherwise
 * DrawNormalImage stretches or tiles the bitmap according to the repeat type. Both paths draw
 * through DrawOneImage and share two scratch rects, which each helper overwrites.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;
import com.pelronix.embedded.SubView.Canvas.PxCanvasImage;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

public class PxDrawImage extends PxDrawBase implements PxDrawItemBase {
    private Bitmap mBitmap = null; // bitmap
    private Matrix mMatrix = new Matrix(); // 矩阵
    /**
     * Target area for every path: stretched into directly, clipped to while tiling, or split into
     * nine regions for slicing.
     */
    private Rect pxDstRect = new Rect(); // 目标位置大小 切割后直接拉伸到这个位置
    /**
     * Source area on the bitmap for the stretched and sliced paths. In the tiling modes, its left
     * and top divided by its height serve instead as a tile shift.
     */
    private Rect pxSrcRect = new Rect(); // bitmap上的位置大小
    /**
     * Scratch rects that each draw helper overwrites on every call.
     */
    private Rect pxTempDstRect = new Rect();
    private Rect pxTempSrcRect = new Rect();
    private Paint mPaint = new Paint(); // 画笔
    Path mClipPath = new Path();

    SliceImage mSliceImage = new SliceImage(); // 边框图片

    private float[] mRadius = {0, 0, 0, 0, 0, 0, 0, 0}; // 圆角半径
    private int mImageId = 0; // 图片id
    private int mColor = 0; // 图片染色
    /**
     * Ordinal of ImageRepeatType: 0 none, 1 X, 2 Y, 3 both. Any other value throws when
     * DrawNormalImage indexes values(), and OnDraw catches and logs it.
     */
    private int mRepeate = 0; // 平铺 ImageRepeatType

    // 背景滚动
    private int mAttachment = 0;
    // 平铺类型
    private enum ImageRepeatType { NoRepeat, RepeatX, RepeatY, RepeatXAndY};

    private boolean mIsSliceImage = false; // 是否切图渲染
    /**
     * Bitmap size from the last successful lookup; the tiling modes size their tiles from these
     * rather than from pxSrcRect.
     */
    private int mSizeWidth = 0, mSizeHeight = 0; // 图片的原始大小

    /**
     * Slicing turns on only when every offset is nonzero. A single zero offset sends the image
     * through DrawNormalImage instead.
     */
    private boolean IsSliceValid() {
        return mSliceImage.sliceTopX != 0 && mSliceImage.sliceTopY != 0 && mSliceImage.sliceBottomX != 0 && mSliceImage.sliceBottomY != 0;
    }

    private boolean SupportRadius() {
        return true;
    }

    /** 画普通图片 */
    private void DrawNormalImage(Canvas canvas) {
        // The NoRepeat branch returns before any save. Each tiling branch saves and clips once,
        // and the single restore at the end of the method balances that save.
        ImageRepeatType imageRepeatType = ImageRepeatType.values()[mRepeate];
        if (imageRepeatType == ImageRepeatType.NoRepeat) {
            canvas.drawBitmap(mBitmap, pxSrcRect, pxDstRect, mPaint);
            return;
        }

        if (imageRepeatType == ImageRepeatType.RepeatX) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // 按原始下横向平铺
            float sizeRatio = mSizeWidth / (float) mSizeHeight; // 宽高比
            // 实际的大小
            int showHeight = pxDstRect.height() + (int)(pxSrcRect.top);
            // Each tile keeps the bitmap's aspect ratio at a height equal to the destination
            // height plus pxSrcRect.top. Example: a 40×20 bitmap in a 100×30 destination with
            // source top 0 gives ratio 2, showHeight 30, showWidth 60 and xCount 1. The loop then
            // draws 3 tiles at x 0, 60 and 120, and the clip trims the overflow.
            int showWidth = (int)(sizeRatio * showHeight);

            // 横向数量
            int xCount = (int)Math.floor(pxDstRect.width() / showWidth);

            // The shift is the source left (and top) over the source height, times the destination
            // height, so every tile moves left and up by that amount. A source left and top of 0
            // mean no shift.
            float pxSrcRectLeftRatio = pxSrcRect.left / (float)pxSrcRect.height();
            float pxSrcRectTopRatio = pxSrcRect.top / (float)pxSrcRect.height();
            // Two tiles beyond xCount cover the partial last tile and the shift, and each tile
            // draws the whole bitmap. xCount comes from integer division, so a showWidth of 0
            // throws ArithmeticException, which OnDraw catches and logs.
            for (int i = 0; i < xCount + 2; ++i) {
                int left = (int) (pxDstRect.left + i * showWidth - pxSrcRectLeftRatio * pxDstRect.height());
                int top = (int) (pxDstRect.top - pxSrcRectTopRatio * pxDstRect.height());
                int right = left + showWidth;
                int bottom = top + showHeight;
                pxTempDstRect.set(left, top, right, bottom);
                pxTempSrcRect.set(0, 0, mSizeWidth, mSizeHeight);
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
        } else if (imageRepeatType == ImageRepeatType.RepeatY) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // 按原始下纵向平铺
            float sizeRatio = mSizeHeight / (float)mSizeWidth; // 高宽比
            // 实际的大小
            int showWidth = pxDstRect.width() + (int)(pxSrcRect.left);
            // Vertical counterpart of RepeatX: tiles span the destination width plus
            // pxSrcRect.left, keep the bitmap's aspect ratio and are stacked downward. Here xCount
            // counts rows, and both shift ratios are still taken over the source height and scaled
            // by the destination height.
            int showHeight = (int)(sizeRatio * showWidth);

            int xCount = (int)Math.floor(pxDstRect.height() / showHeight);
            float pxSrcRectLeftRatio = pxSrcRect.left / (float)pxSrcRect.height();
            float pxSrcRectTopRatio = pxSrcRect.top / (float)pxSrcRect.height();
            for (int i = 0; i < xCount + 2; ++i) {
                int left = (int) (pxDstRect.left - pxSrcRectLeftRatio * pxDstRect.height());
                int top = (int) (pxDstRect.top + i * showHeight - pxSrcRectTopRatio * pxDstRect.height());
                int right = left + showWidth;
                int bottom = top + showHeight;
                pxTempDstRect.set(left, top, right, bottom);
                pxTempSrcRect.set(0, 0, mSizeWidth, mSizeHeight);
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
        } else if (imageRepeatType == ImageRepeatType.RepeatXAndY) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // 按原始大小平铺
            int showWidth = mSizeWidth;
            int showHeight = mSizeHeight;

            // Tiles keep the bitmap's own pixel size whatever the destination size. Example: a
            // 16×16 bitmap in a 100×50 destination gives xCount 6 and yCount 3, so the loops draw
            // 8 by 5, that is 40 tiles, and the clip trims the overflow.
            int xCount = (int)Math.floor(pxDstRect.width() / showWidth);
            int yCount = (int)Math.floor(pxDstRect.height() / showHeight);

            int offsetX = (int)((pxSrcRect.left / (float) pxSrcRect.height()) * pxDstRect.height());
            int offsetY = (int)((pxSrcRect.top / (float) pxSrcRect.height()) * pxDstRect.height());
            for (int h = 0; h < yCount + 2; ++h) {
                for (int w = 0; w < xCount + 2; ++w) {
                    int left = pxDstRect.left + w * showWidth - offsetX;
                    int top = pxDstRect.top + h * showHeight - offsetY;
                    int right = left + showWidth;
                    int bottom = top + showHeight;
                    pxTempDstRect.set(left, top, right, bottom);
                    pxTempSrcRect.set(0, 0, mSizeWidth, mSizeHeight);
                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }
        }
        canvas.restore();
    }

    /** 画一个图片 */
    private void DrawOneImage(Canvas canvas, Rect dstRect, Rect srcRect, ImageRepeatType repeatType) {
        if (repeatType == ImageRepeatType.NoRepeat) {
            canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
            return;
        }

        // Any type other than NoRepeat tiles the source at its own size in both directions,
        // starting from the top-left corner and clipped to dstRect. Example: a 50-wide destination
        // and a 20-wide source give xCount 2, so three copies land at x 0, 20 and 40, the third
        // cut to 10 pixels. A zero-sized source makes the division throw, and OnDraw catches and
        // logs it.
        canvas.save();
        canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
        int xCount = (int)Math.floor(dstRect.width() / srcRect.width());
        int yCount = (int)Math.floor(dstRect.height() / srcRect.height());
        for (int j = 0; j < yCount + 1; ++j) {
            for (int i = 0; i < xCount + 1; ++i) {
                int left = dstRect.left + srcRect.width() * i;
                int top = dstRect.top + srcRect.height() * j;
                // Overwriting the scratch rects inside this loop works because the tiling callers
                // pass fresh Rects. If dstRect were pxTempDstRect itself, its position and size
                // would change in the middle of the loop.
                pxTempDstRect.set(left, top, left + srcRect.width(), top + srcRect.height());
                // 切图
                pxTempSrcRect.set(srcRect.left, srcRect.top, srcRect.left + srcRect.width(), srcRect.top + srcRect.height());
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
        }
        canvas.restore();
    }

    /** 画切图 */
    private void DrawSliceImage(Canvas canvas) {
        // 左上
        float topWidth = mSliceImage.sliceTopX; // 上面宽度按切图
        // Nine-slice drawing: corners are copied at source size, edges are stretched or tiled
        // according to mSliceImage.repeat, and the centre is stretched only in Fill mode. Each
        // corner is clamped to the destination size. The clamped size is used for both rects, so a
        // large corner is cropped rather than scaled.
        float topHeight = mSliceImage.sliceTopY; // 上面高度按切图
        if (pxDstRect.width() < topWidth) {
            topWidth = pxDstRect.width();
        }
        if (pxDstRect.height() < topHeight) {
            topHeight = pxDstRect.height();
        }
        pxTempDstRect.set(pxDstRect.left, pxDstRect.top, (int)(pxDstRect.left + topWidth), (int)(pxDstRect.top + topHeight));
        pxTempSrcRect.set(pxSrcRect.left, pxSrcRect.top, (int)(pxSrcRect.left + topWidth), (int)(pxSrcRect.top + topHeight));
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

            // 右上
        float rightWidth = mSliceImage.sliceBottomX; // 底的宽度
        topHeight = mSliceImage.sliceTopY; // 上面的高度
        if (pxDstRect.width() < rightWidth) {
            rightWidth = pxDstRect.width();
        }
        if (pxDstRect.height() < topHeight) {
            topHeight = pxDstRect.height();
        }
        // The right-hand source column starts sliceBottomX from the source's right edge,
        // unclamped, even when the destination corner was narrowed.
        int dstRectLeft = (int)(pxDstRect.left + pxDstRect.width() - rightWidth);
        int dstRectTop = pxDstRect.top;
        int srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
        int srcTop = pxSrcRect.top;
        pxTempDstRect.set(dstRectLeft, dstRectTop, (int)(dstRectLeft + rightWidth), (int)(dstRectTop + topHeight));
        pxTempSrcRect.set(srcLeft, srcTop, (int)(srcLeft + rightWidth), (int)(srcTop + topHeight));
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        // 左下
        float leftWidth = mSliceImage.sliceTopX;
        float bottomHeight = mSliceImage.sliceBottomY;
        if (pxDstRect.width() < leftWidth) {
            leftWidth = pxDstRect.width();
        }
        if (pxDstRect.height() < bottomHeight) {
            bottomHeight = pxDstRect.height();
        }
        dstRectLeft = pxDstRect.left;
        // dstRectTop still holds pxDstRect.top here, so the bottom-left corner lands bottomHeight
        // above the destination bottom.
        dstRectTop = (int)(dstRectTop + pxDstRect.height() - bottomHeight);
        srcLeft = pxSrcRect.left;
        srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
        pxTempDstRect.set(dstRectLeft, dstRectTop, (int)(dstRectLeft + leftWidth), (int)(dstRectTop + bottomHeight));
        pxTempSrcRect.set(srcLeft, srcTop, (int)(srcLeft + leftWidth), (int)(srcTop + bottomHeight));
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        // 右下
        float bottomWidth = mSliceImage.sliceBottomX;
        bottomHeight = mSliceImage.sliceBottomY;
        if (pxDstRect.width() < bottomWidth) {
            bottomWidth = pxDstRect.width();
        }
        if (pxDstRect.height() < bottomHeight) {
            bottomHeight = pxDstRect.height();
        }
        dstRectLeft = (int)(pxDstRect.left + pxDstRect.width() - bottomWidth);
        dstRectTop = (int)(pxDstRect.top + pxDstRect.height() - bottomHeight);
        srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
        srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
        pxTempDstRect.set(dstRectLeft, dstRectTop, (int)(dstRectLeft + bottomWidth), (int)(dstRectTop + bottomHeight));
        pxTempSrcRect.set(srcLeft, srcTop, (int)(srcLeft + bottomWidth), (int)(srcTop + bottomHeight));
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        // The middle sizes are what remains after both borders. Example: a 30×30 source with all
        // offsets 10 and a 100×60 destination give a destination middle of 80×40 and a source
        // middle of 10×10. The top edge then maps 10 source pixels onto 80, either stretched or
        // tiled eight times.
        float middleDstWidth = pxDstRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
        float middleSrcWidth = pxSrcRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX; // 从切图上切中间截出来的宽
        float middleDstHeight = pxDstRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
        float middleSrcHeight = pxSrcRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
        // 上边
        if (middleDstWidth > 0) {
            // The top and bottom edges are drawn only when the corners leave horizontal room.
            // Their heights use the raw slice offsets, not the clamped corner heights. Stretch
            // maps to NoRepeat; Repeat maps to a tiled type.
            dstRectLeft = pxDstRect.left + mSliceImage.sliceTopX;
            dstRectTop = pxDstRect.top;
            srcLeft = pxSrcRect.left + mSliceImage.sliceTopX;
            srcTop = pxSrcRect.top;
            DrawOneImage(canvas, new Rect(dstRectLeft, dstRectTop, (int)(dstRectLeft + middleDstWidth), dstRectTop + mSliceImage.sliceTopY),
                    new Rect(srcLeft, srcTop, (int)(srcLeft + middleSrcWidth), srcTop + mSliceImage.sliceTopY),
                    mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX);

            // 底边
            dstRectLeft = pxDstRect.left+  mSliceImage.sliceTopX;
            dstRectTop = pxDstRect.top + pxDstRect.height() - mSliceImage.sliceBottomY;
            srcLeft = pxSrcRect.left + mSliceImage.sliceTopX;
            srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
            DrawOneImage(canvas, new Rect(dstRectLeft, dstRectTop, (int)(dstRectLeft + middleDstWidth), dstRectTop + mSliceImage.sliceBottomY),
                    new Rect(srcLeft, srcTop, (int)(srcLeft + middleSrcWidth), srcTop + mSliceImage.sliceBottomY),
                    mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX);
        }
        // 左边
        if (middleDstHeight > 0) {
            // The left and right edges follow the same rule along the vertical axis.
            dstRectLeft = pxDstRect.left;
            dstRectTop =  pxDstRect.top + mSliceImage.sliceTopY;
            srcLeft = pxSrcRect.left;
            srcTop = pxSrcRect.top + mSliceImage.sliceTopY;
            DrawOneImage(canvas, new Rect(dstRectLeft, dstRectTop, dstRectLeft + mSliceImage.sliceTopX, (int)(dstRectTop + middleDstHeight)),
                    new Rect(srcLeft, srcTop, srcLeft + mSliceImage.sliceTopX, (int)(srcTop + middleSrcHeight)),
                    mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY);

            // 右边
            dstRectLeft = pxDstRect.left + pxDstRect.width() - mSliceImage.sliceBottomX;
            dstRectTop = pxDstRect.top + mSliceImage.sliceTopY;
            srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
            srcTop = pxSrcRect.top + mSliceImage.sliceTopY;
            DrawOneImage(canvas, new Rect(dstRectLeft, dstRectTop, dstRectLeft + mSliceImage.sliceBottomX, (int)(dstRectTop + middleDstHeight)),
                    new Rect(srcLeft, srcTop, srcLeft + mSliceImage.sliceBottomX, (int)(srcTop + middleSrcHeight)),
                    mSliceImage.repeat == PxDrawBase.BorderImageRepeatType.Stretch ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY);
        }

        // 画填充
        if (middleDstWidth > 0 && middleDstHeight > 0 && mSliceImage.model == PxDrawBase.BorderImageModel.Fill) {
            // The centre needs room on both axes and the Fill model; the Border model leaves it
            // empty. It is stretched whatever the repeat setting.
            pxTempDstRect.set(pxDstRect.left + mSliceImage.sliceTopX, pxDstRect.top + mSliceImage.sliceTopY,
                    (int)(pxDstRect.left + mSliceImage.sliceTopX + middleDstWidth), (int)(pxDstRect.top + mSliceImage.sliceTopY + middleDstHeight));
            pxTempSrcRect.set(pxSrcRect.left + mSliceImage.sliceTopX, pxSrcRect.top + mSliceImage.sliceTopY,
                    (int)(pxSrcRect.left + mSliceImage.sliceTopX + middleSrcWidth), (int)(pxSrcRect.top + mSliceImage.sliceTopY + middleSrcHeight));
            DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
        }
    }

    public int OnDraw(Canvas canvas) {
        // saveCount stays -1 until the first save, so the catch block restores only when something
        // was actually pushed.
        int saveCount = -1;
        try {
            // A missing, recycled or zero-sized bitmap returns before any save, so nothing is
            // drawn or pushed.
            if (mBitmap == null || mBitmap.isRecycled()) {
                return 0;
            }

            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return 0;
            }

            // save returns the value to pass to restoreToCount. In the catch block, that call pops
            // this save together with any nested saves a helper left open when it threw.
            saveCount = canvas.save();
            canvas.setMatrix(mMatrix);
            mPaint.setAntiAlias(true);
            mPaint.setColor(mColor);

            // The rounded clip uses radius[0] and radius[1] as the x and y radii, though only
            // radius[0] is tested. The extra save is popped by the identical test after drawing.
            if (mRadius[0] > 0 && SupportRadius()) {
                mPaint.setAntiAlias(true);
                canvas.save();
                mClipPath.reset();
                mClipPath.addRoundRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom, mRadius[0], mRadius[1], Path.Direction.CW);
                canvas.clipPath(mClipPath);
            }

            mIsSliceImage = IsSliceValid();
            if (mIsSliceImage == true) {
                DrawSliceImage(canvas);
            } else {
                DrawNormalImage(canvas);
            }

            if (mRadius[0] > 0 && SupportRadius()) {
                canvas.restore();
            }

            canvas.restore();
        } catch (Exception e) {
            if (saveCount > 0) {
                canvas.restoreToCount(saveCount);
            }
            PxLog.Error(String.format("DrawImage err: %s", e.getMessage()));
        }
        return 0;
    }

    public int Type() {
        return PxCanvas.EPxDrawCMD_DrawImage;
    }

    public int UpdateData(byte[] data, int offset) {
        Reset(offset);
        // The read order must match the buffer layout; the method returns 117, the number of bytes
        // consumed.
        mImageId = ParseInt(data);
        ParseMatrix(mMatrix, data);
        ParseRect(pxDstRect, data);
        ParseRect(pxSrcRect, data);
        mColor = ParseColor(data);
        ParseRadius(mRadius, data);
        ParseImageSlice(data, mSliceImage);
        mRepeate = ParseByte(data);

        // When no image has this id, mBitmap and the recorded size keep their earlier values: the
        // previous image, or null before any successful lookup, in which case OnDraw draws
        // nothing.
        PxCanvasImage element = PxCanvasMgr.Ptr().GetImageById(mImageId);
        if (element != null) {
            mBitmap = element.GetBitmap();
            mSizeWidth = mBitmap.getWidth();
            mSizeHeight = mBitmap.getHeight();
        }
        return GetOffsetLength();
    }
}
