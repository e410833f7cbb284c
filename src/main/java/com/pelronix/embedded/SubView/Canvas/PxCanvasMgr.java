package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts and images of the Java canvas, shared by all views. Ids start at 1; 0 tells native code
 * that a call failed. Main thread only.
 */
public class PxCanvasMgr {
    private static PxCanvasMgr gPxCanvasMgr = null;

    private String mStrDefaultFontName = "sans-serif";
    private int mIntDefaultFontSize = 16;
    private PxCanvasFont mDefaultFont = null;

    private int mIntBaseFontId = 0;
    private int mIntBaseImageId = 0;
    private Map<Integer, PxCanvasFont> mMapFonts = new HashMap<>();
    private Map<Integer, PxCanvasImage> mMapImages = new HashMap<>();
    // typefaces registered by RegFont, by name
    private Map<String, Typeface> mMapRegFonts = new HashMap<>();

    public static PxCanvasMgr Ptr() {
        if (gPxCanvasMgr == null) {
            gPxCanvasMgr = new PxCanvasMgr();
        }
        return gPxCanvasMgr;
    }

    /**
     * Drops every font and image, and the draw item pools with them.
     */
    public static void Destroy() {
        gPxCanvasMgr = null;
        PxCanvas.UnitCavnas();
    }

    /**
     * Slots and sub canvases are not drawn by the Java canvas; everything else is.
     */
    public boolean CheckSupport(EPxDrawCapabilitySupportType supportType) {
        return supportType != EPxDrawCapabilitySupportType.EPxDrawCapabilityDrawSlot
                && supportType != EPxDrawCapabilitySupportType.EPxDrawCapabilityDrawCanvas;
    }

    /**
     * A point is 1/72 inch, so the ratio is the screen's dpi / 72.
     */
    public float PtToPix(int nPt) {
        return nPt * PxEmbedMgr.GetDPIRatio();
    }

    public String DefaultFontName() {
        return mStrDefaultFontName;
    }

    public int DefaultFontSize() {
        return mIntDefaultFontSize;
    }

    public void SetDefaultFontName(String strName) {
        mStrDefaultFontName = strName;
        mDefaultFont = null;
    }

    public void SetDefaultFontSize(int nSize) {
        mIntDefaultFontSize = nSize;
        mDefaultFont = null;
    }

    public PxCanvasFont GetDefaultFont() {
        if (mDefaultFont == null) {
            mDefaultFont = new PxCanvasFont(GetTypeface(mStrDefaultFontName, EPxFontStyle.EPxFontStyleNormal, 0), mIntDefaultFontSize, false);
        }
        return mDefaultFont;
    }

    /**
     * A font registered by RegFont or added with PxEmbedMgr.AddFontByPath, else a system family of
     * that name. A weight of 700 or more makes it bold.
     */
    private Typeface GetTypeface(String strName, EPxFontStyle fontStyle, int nWeight) {
        Typeface typeface = mMapRegFonts.get(strName);
        if (typeface == null && PxEmbedMgr.HasCustomFont(strName)) {
            typeface = Typeface.createFromFile(PxEmbedMgr.GetCustomFontPath(strName));
        }
        if (typeface == null) {
            typeface = Typeface.create(strName, Typeface.NORMAL);
        }
        return Typeface.create(typeface, fontStyle.ordinal() | (nWeight >= 700 ? Typeface.BOLD : 0));
    }

    public int CreateFont(String strName, int nSize, int nWeight, int nUnderlined, EPxFontStyle fontStyle) {
        PxCanvasFont font = new PxCanvasFont(GetTypeface(strName, fontStyle, nWeight), nSize, nUnderlined != 0);
        mMapFonts.put(++mIntBaseFontId, font);
        return mIntBaseFontId;
    }

    public boolean DeleteFont(int nFontId) {
        return mMapFonts.remove(nFontId) != null;
    }

    public PxCanvasFont GetFontById(int nFontId) {
        return mMapFonts.get(nFontId);
    }

    private PxCanvasFont GetFontOrDefault(int nFontId) {
        PxCanvasFont font = GetFontById(nFontId);
        return font != null ? font : GetDefaultFont();
    }

    public int GetFontAscent(int nFontId) {
        return GetFontOrDefault(nFontId).GetAscent();
    }

    public int GetFontDescent(int nFontId) {
        return GetFontOrDefault(nFontId).GetDescent();
    }

    public int GetFontHeight(int nFontId) {
        return GetFontOrDefault(nFontId).GetHeight();
    }

    public int GetFontXHeight(int nFontId) {
        return GetFontOrDefault(nFontId).GetXHeight();
    }

    public boolean GetFontDrawSpaces(int nFontId) {
        return GetFontOrDefault(nFontId).GetDrawSpaces();
    }

    public float TextWidth(int nFontId, String strText) {
        return GetFontOrDefault(nFontId).TextWidth(strText);
    }

    /**
     * Loads the font file (a path or asset://name) after this call returns, then reports the
     * result to the listener on the main thread. The font is then known by strName.
     */
    public void RegFont(final String strName, final String strPath, String strDesc, EPxFontStyle fontStyle, final IPxRegisterFontListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Typeface typeface = null;
                try {
                    if (strPath.startsWith("asset://")) {
                        typeface = Typeface.createFromAsset(PxEmbedMgr.GetMainContext().getAssets(), strPath.substring(8));
                    } else if (new File(strPath).isFile()) {
                        typeface = Typeface.createFromFile(strPath);
                    }
                } catch (Exception e) {
                    PxLog.Error("PxCanvasMgr RegFont error " + strPath + " " + e.getMessage());
                }
                if (typeface != null) {
                    mMapRegFonts.put(strName, typeface);
                }
                listener.OnRegisterCall(typeface != null);
            }
        });
    }

    /**
     * An image Java can decode itself (a file path or asset://name) is external. Any other name
     * gets an empty image that native code fills through UpdateImage.
     */
    public int CreateImage(String strName) {
        Bitmap bitmap = null;
        try {
            if (strName.startsWith("asset://")) {
                InputStream ips = PxEmbedMgr.GetMainContext().getAssets().open(strName.substring(8));
                bitmap = BitmapFactory.decodeStream(ips);
                ips.close();
            } else if (new File(strName).isFile()) {
                bitmap = BitmapFactory.decodeFile(strName);
            }
        } catch (Exception e) {
            PxLog.Warn("PxCanvasMgr CreateImage not loaded " + strName);
        }
        mMapImages.put(++mIntBaseImageId, new PxCanvasImage(bitmap, bitmap != null));
        return mIntBaseImageId;
    }

    public boolean DeleteImage(int nImageId) {
        return mMapImages.remove(nImageId) != null;
    }

    /**
     * Only an image that has pixels is returned.
     */
    public PxCanvasImage GetImageById(int nImageId) {
        PxCanvasImage image = mMapImages.get(nImageId);
        return (image != null && image.GetBitmap() != null) ? image : null;
    }

    public int GetImageWidth(int nImageId) {
        PxCanvasImage image = GetImageById(nImageId);
        return image != null ? image.GetBitmap().getWidth() : 0;
    }

    public int GetImageHeight(int nImageId) {
        PxCanvasImage image = GetImageById(nImageId);
        return image != null ? image.GetBitmap().getHeight() : 0;
    }

    public boolean IsImageExternal(int nImageId) {
        PxCanvasImage image = mMapImages.get(nImageId);
        return image != null && image.IsExternal();
    }

    /**
     * Replaces the image's pixels with nWidth x nHeight pixels of 4 bytes, rows nStride bytes
     * apart, in the given byte order.
     */
    public boolean UpdateImage(int nImageId, int nWidth, int nHeight, int nStride, EPxPixelFormat pixelFormat, byte[] data) {
        PxCanvasImage image = mMapImages.get(nImageId);
        if (image == null) {
            return false;
        }
        boolean bBgra = pixelFormat == EPxPixelFormat.EPxPixelFormatBGRA;
        int[] pixels = new int[nWidth * nHeight];
        for (int y = 0; y < nHeight; y++) {
            for (int x = 0; x < nWidth; x++) {
                int p = y * nStride + x * 4;
                pixels[y * nWidth + x] = bBgra ? PxDrawUtil.GetColor(data[p + 2], data[p + 1], data[p], data[p + 3])
                        : PxDrawUtil.GetColor(data[p], data[p + 1], data[p + 2], data[p + 3]);
            }
        }
        image.SetBitmap(Bitmap.createBitmap(pixels, nWidth, nHeight, Bitmap.Config.ARGB_8888));
        return true;
    }
}
