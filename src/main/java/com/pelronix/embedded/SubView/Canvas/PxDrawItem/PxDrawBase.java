/*
 * Reads draw-command fields out of a byte buffer through one shared cursor. Reset sets mOffset and
 * mStart to the command's first byte, and each Parse method reads at mOffset and then moves it
 * past what it read. Subclasses must therefore call the Parse methods in the same order the fields
 * sit in the buffer. GetOffsetLength then gives the number of bytes the command used.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawBase
{
    // 嵌套枚举类
    enum BorderImageModel
    {
        Fill, // 保留中间
        Border // 去除中间
    }

    /**
     * Both border enums are decoded by ordinal in ParseImageSlice, so the order of their constants
     * is part of the buffer format: byte 0 selects the first constant and byte 1 the second.
     */
    enum BorderImageRepeatType
    {
        Stretch, // 拉伸
        Repeat // 平铺
    }

    ; // 边框图片渲染模式

    /**
     * Nine-slice settings as PxDrawImage uses them: sliceTopX and sliceBottomX are the left and
     * right border widths, and sliceTopY and sliceBottomY are the top and bottom border heights.
     */
    public class SliceImage
    {
        public BorderImageRepeatType repeat = BorderImageRepeatType.Repeat; // 边框图片平铺
        public BorderImageModel model = BorderImageModel.Fill; // 边框图片模式
        public int sliceTopX = 0; // 左上的点x偏移
        public int sliceTopY = 0; // 左上的点y偏移
        public int sliceBottomX = 0; // 右下的点x偏移
        public int sliceBottomY = 0; // 右下的点y偏移

        SliceImage() {}
    } ; // 边框图片

    protected int mOffset = 0;
    protected int mStart = 0;

    protected int GetOffsetLength() {
        return mOffset - mStart;
    }

    /**
     * The four bytes are stored blue, green, red, alpha and are handed to GetColor reordered as r,
     * g, b, a.
     */
    protected int ParseColor(byte[] data)
    {
        byte b = data[mOffset];
        byte g = data[mOffset + 1];
        byte r = data[mOffset + 2];
        byte a = data[mOffset + 3];
        mOffset += 4;
        return PxDrawUtil.GetColor(r, g, b, a);
    }

    protected void ParseMatrix(Matrix matrix, byte[] data)
    {
        PxDrawUtil.SetMatrix(matrix, data, mOffset);
        mOffset += 6 * 4;
    }

    protected void ParsePoint(float[] point, byte[] data)
    {
        for (int i = 0; i < 2; ++i)
        {
            float v = ParseFloat(data);
            point[i] = v;
        }
    }

    protected int ParseLineType(byte[] data)
    {
        int type = 0; // 虚线, 实线
        mOffset += 4;
        return type;
    }

    protected float ParseFloat(byte[] data)
    {
        float v = PxDrawUtil.GetFloat(data, mOffset);
        mOffset += 4;
        return v;
    }

    /**
     * Reads eight floats, 32 bytes in all. The draw items use only the first two, as the x and y
     * corner radius.
     */
    protected void ParseRadius(float[] radius, byte[] data)
    {
        for (int i = 0; i < 8; ++i)
        {
            float v = ParseFloat(data);
            radius[i] = v;
        }
    }

    protected byte ParseByte(byte[] data)
    {
        byte v = data[mOffset];
        mOffset += 1;
        return v;
    }


    protected int ParseInt(byte[] data)
    {
        int v = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        return v;
    }

    protected void ParseWidth(int[] width, byte[] data)
    {
        for (int i = 0; i < 4; ++i)
        {
            width[i] = ParseInt(data);
        }
    }

    protected void ParseColor(int[] colors, byte[] data)
    {
        for (int i = 0; i < 4; ++i)
        {
            colors[i] = ParseColor(data);
        }
    }

    protected void ParseRect(Rect rect, byte[] data)
    {
        PxDrawUtil.SetRect(rect, data, mOffset);
        mOffset += 4 * 4;
    }

    /**
     * Uses 20 bytes: four 4-byte offsets, one model byte, then the repeat byte and two skipped
     * bytes. Both bytes index the enums by ordinal, so any value other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void ParseImageSlice(byte[] data, SliceImage image) {
        image.sliceTopX = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        image.sliceTopY = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        image.sliceBottomX = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;
        image.sliceBottomY = PxDrawUtil.GetInt(data, mOffset);
        mOffset += 4;

        // 平铺和渲染
        image.model = BorderImageModel.values()[data[mOffset]];
        mOffset += 1;
        image.repeat = BorderImageRepeatType.values()[data[mOffset]];
        mOffset += 3;
    }

    protected void Reset(int offset)
    {
        mOffset = offset;
        mStart = offset;
    }
}
