package com.pelronix.embedded.SubView;

/**
 * Drawing side of a native view: the draw stream and the fonts, images, slots and canvases it
 * refers to. Ids above 0 are valid; 0 means failure.
 */
public interface IPxViewDrawListener {
    boolean CheckSupportCapability(EPxDrawCapabilitySupportType supportType);

    int CreateCanvas(int nWidth, int nHeight, EPxPixelFormat pixelFormat);

    int CreateFont(String strName, int nSize, int nWeight, int nUnderlined, EPxFontStyle fontStyle);

    int CreateImage(String strImage);

    int CreateSlot(String strName, String strPath);

    boolean DeleteCanvas(int nCanvasId);

    boolean DeleteFont(int nFontId);

    boolean DeleteImage(int nImageId);

    boolean DeleteSlot(int nSlotId);

    String GetDefaultFontName();

    int GetDefaultFontSize();

    int GetFontInfo(int nFontId, EPxFontInfo fontInfo);

    int GetImageHeight(int nImageId);

    int GetImageWidth(int nImageId);

    boolean IsImageExternal(int nImageId);

    float MeasureTextWidth(int nFontId, String strText);

    float PointToPixel(int nPoint);

    int RegisterFont(String strName, String strPath, String strType, EPxFontStyle fontStyle, IPxRegisterFontListener listener);

    int ResetCanvas(int nWidth, int nHeight, EPxPixelFormat pixelFormat);

    void UpdateCanvasData(int nCanvasId, byte[] data);

    void UpdateDrawData(byte[] data, int nOffset, int nDataLen);

    boolean UpdateImage(int nImageId, int nWidth, int nHeight, int nStride, EPxPixelFormat pixelFormat, byte[] data);
}
