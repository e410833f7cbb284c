/*
 * Turns a binary stream of drawing commands into a list of reusable draw items and replays them on
 * an Android Canvas. UpdateDrawData hands each buffer to ParseCanvasData, which returns the
 * previous frame's items to a static per-type pool and rebuilds mListItem from the buffer; the
 * update listener is then told to redraw, and OnDraw walks mListItem in stream order. The pool is
 * shared by every PxCanvas, so InitCanvas has to run before any buffer is parsed. Font, image and
 * text-measurement requests go straight to the PxCanvasMgr singleton.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Canvas;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawText;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.util.ArrayList;
import java.util.List;

public class PxCanvas implements IPxViewDrawListener {

    /**
     * Notified after every buffer; UpdateDrawData calls it without a null check, so the
     * constructor needs a non-null listener.
     */
    private IPxCanvasUpdateListener         mIPxCanvasUpdateListener = null;

    /**
     * Command codes as read from the first byte of each command and used as pool indexes: Start is
     * 0, counting up to DrawCanvas at 10, so Count is 11 and sizes the pool array.
     */
    public static final int EPxDrawCMD_Start = 0;
    public static final int EPxDrawCMD_End = EPxDrawCMD_Start + 1;
    public static final int EPxDrawCMD_ClipPush = EPxDrawCMD_End + 1;
    public static final int EPxDrawCMD_ClipPop = EPxDrawCMD_ClipPush + 1;
    public static final int EPxDrawCMD_DrawText = EPxDrawCMD_ClipPop + 1;
    public static final int EPxDrawCMD_DrawRect = EPxDrawCMD_DrawText + 1;
    public static final int EPxDrawCMD_DrawImage = EPxDrawCMD_DrawRect + 1;
    public static final int EPxDrawCMD_FillRect = EPxDrawCMD_DrawImage + 1;
    public static final int EPxDrawCMD_DrawLine = EPxDrawCMD_FillRect + 1;
    public static final int EPxDrawCMD_DrawSlot = EPxDrawCMD_DrawLine + 1;
    public static final int EPxDrawCMD_DrawCanvas = EPxDrawCMD_DrawSlot + 1;
    public static final int EPxDrawCMD_Count = EPxDrawCMD_DrawCanvas+1;

    /**
     * One free list per command type, indexed by PxDrawItemBase.Type(); being static, items
     * released by one canvas can be reused by another. Null until InitCanvas and again after
     * UnitCavnas.
     */
    private static ArrayList<PxDrawItemBase> mListFreeItems[] = null;
    private List<PxDrawItemBase>            mListItem = new ArrayList<>();

    public PxCanvas(IPxCanvasUpdateListener listener){
        mIPxCanvasUpdateListener = listener;
    }

    /**
     * When the pool is not initialised the item is simply dropped instead of pooled.
     */
    private void AddItemToFreePool(PxDrawItemBase item){
        if (mListFreeItems != null){
            if (mListFreeItems[item.Type()] != null){
                mListFreeItems[item.Type()].add(item);
            }
        }
    }

    /**
     * Called when the pool has no item of this type. Start, End, DrawSlot and DrawCanvas have no
     * item class and give null, as do unknown codes, which are also logged; callers skip null
     * items.
     */
    private PxDrawItemBase CreateDrawItem(int nType){
        PxDrawItemBase item = null;
        switch (nType){
            case EPxDrawCMD_Start:
            case EPxDrawCMD_End:
                break;
            case EPxDrawCMD_DrawText:
                item = new PxDrawText();
                break;
            case EPxDrawCMD_ClipPush:
                item = new PxDrawClipPush();
                break;
            case EPxDrawCMD_ClipPop:
                item = new PxDrawClipPop();
                break;
            case EPxDrawCMD_DrawRect:
                item = new PxDrawRect();
                break;
            case EPxDrawCMD_DrawImage:
                item = new PxDrawImage();
                break;
            case EPxDrawCMD_FillRect:
                item = new PxDrawFillRect();
                break;
            case EPxDrawCMD_DrawLine:
                item = new PxDrawLine();
                break;
            case EPxDrawCMD_DrawSlot:
                break;
            case EPxDrawCMD_DrawCanvas:
                break;

            default:
                PxLog.Error("getFreeItem unkonw type:" + nType);
                break;
        }
        return item;
    }

    /**
     * Once every item has gone back to the pool, OnDraw draws nothing until the next parse fills
     * the list again.
     */
    private void FreeDrawItem(){

        for (PxDrawItemBase it : mListItem){
            AddItemToFreePool(it);
        }
        mListItem.clear();

    }

    /**
     * Calling this again replaces every list, discarding pooled items.
     */
    public static void InitCanvas(){
        mListFreeItems = new ArrayList[EPxDrawCMD_Count];

        for (int i = 0; i < EPxDrawCMD_Count; i++){
            mListFreeItems[i] = new ArrayList<>();
        }
    }

    public static void UnitCavnas(){

        if (mListFreeItems != null){
            for (int i = 0; i < EPxDrawCMD_Count; i++){
                mListFreeItems[i].clear();
                mListFreeItems[i] = null;
            }
        }
        mListFreeItems = null;
    }

    /**
     * The range check comes first, so an out-of-range code never indexes the array and falls to
     * CreateDrawItem, which returns null for it. An in-range code reads the pool directly, which
     * requires InitCanvas to have run.
     */
    private PxDrawItemBase getFreeItem(int nType){

        PxDrawItemBase item;

        if (nType >= 0 && nType < EPxDrawCMD_Count && !mListFreeItems[nType].isEmpty()){
            item = mListFreeItems[nType].get(0);
            mListFreeItems[nType].remove(0);
        } else {
            item = CreateDrawItem(nType);
        }

        return item;
    }

    @Override
    public boolean CheckSupportCapability(EPxDrawCapabilitySupportType ePxDarwSupportType) {
        return false;
    }

    @Override
    public int CreateCanvas(int nWidth, int nHeight, EPxPixelFormat ePxPixelFormat) {
        return 0;
    }

    @Override
    public int CreateFont(String strFontName, int nSize, int nWeight, int nUnderlined, EPxFontStyle fontStyle) {
        return PxCanvasMgr.Ptr().CreateFont(strFontName, nSize, nWeight, nUnderlined, fontStyle);
    }

    @Override
    public int CreateImage(String strPngName) {
        return PxCanvasMgr.Ptr().CreateImage(strPngName);
    }

    @Override
    public int CreateSlot(String strName, String strMeta) {
        return 0;
    }

    @Override
    public boolean DeleteCanvas(int nCanvasId) {
        return false;
    }

    @Override
    public boolean DeleteFont(int nFontId) {

        return PxCanvasMgr.Ptr().DeleteFont(nFontId);
    }

    @Override
    public boolean DeleteImage(int nImageId) {

        return PxCanvasMgr.Ptr().DeleteImage(nImageId);
    }

    @Override
    public boolean DeleteSlot(int nSlotId) {
        return false;
    }

    public void FreeAll(){
        FreeDrawItem();
    }

    @Override
    public String GetDefaultFontName() {

        return PxCanvasMgr.Ptr().DefaultFontName();
    }

    @Override
    public int GetDefaultFontSize() {

        return PxCanvasMgr.Ptr().DefaultFontSize();
    }

    /**
     * The draw-spaces flag is encoded as 1 or 0; any other info id gives 0.
     */
    @Override
    public int GetFontInfo(int fontId, EPxFontInfo fontInfoId) {

        switch (fontInfoId){
            case EPxFontInfoAscent:
                return PxCanvasMgr.Ptr().GetFontAscent(fontId);

            case EPxFontInfoDescent:
                return PxCanvasMgr.Ptr().GetFontDescent(fontId);
            case EPxFontInfoHeight:
                return PxCanvasMgr.Ptr().GetFontHeight(fontId);
            case EPxFontInfoDrawSpaces:
                return PxCanvasMgr.Ptr().GetFontDrawSpaces(fontId)?1:0;
            case EPxFontInfoXHeight:
                return PxCanvasMgr.Ptr().GetFontXHeight(fontId);
            default:
                break;
        }

        return 0;
    }

    @Override
    public int GetImageHeight(int nImageId) {
        return PxCanvasMgr.Ptr().GetImageHeight(nImageId);
    }

    @Override
    public int GetImageWidth(int nImageId) {
        return PxCanvasMgr.Ptr().GetImageWidth(nImageId);
    }

    @Override
    public boolean IsImageExternal(int nImageId) {
        return PxCanvasMgr.Ptr().IsImageExternal(nImageId);
    }

    @Override
    public float MeasureTextWidth(int nFontId, String strText) {

        return PxCanvasMgr.Ptr().TextWidth(nFontId, strText);
    }

    /**
     * Items draw in the order their commands appeared in the last parsed buffer.
     */
    public void OnDraw(Canvas canvas){
        for (PxDrawItemBase it : mListItem){
            it.OnDraw(canvas);
        }
    }

    /**
     * Returns -1 when data is null or nDataLen is under 6, without touching the current items;
     * otherwise 0, even when an exception stopped parsing early, in which case only the items
     * added before it remain.
     */
    public int ParseCanvasData(byte[] data, int nOffset, int nDataLen){

        int nRet = 0;
        int nVaildDataPos = nOffset;
        if (data != null && nDataLen > 5) {
            int nDataLeftLen = nDataLen;

            try {
                //先释放，暂不分拆命令集
                FreeDrawItem();
                // 每条命令：1字节类型 + 4字节长度 + 数据
                while ((nOffset + nDataLen) > nVaildDataPos && (nOffset + nDataLeftLen - nVaildDataPos >= 5)) {
                    // The loop runs while a full 5-byte header still fits before nOffset +
                    // nDataLen; nDataLeftLen never changes. Example: offset 0, length 17, a
                    // command of type 4 with length 7 spans bytes 0 to 11; the header at 12 to 16
                    // still fits, and after it the position is 17 and the loop ends.
                    int nCmdType = data[nVaildDataPos];
                    int nCmdLen = PxEmbedNative.byte2int(data[nVaildDataPos + 1], data[nVaildDataPos + 2], data[nVaildDataPos + 3], data[nVaildDataPos + 4]);
                    nVaildDataPos += 5;

                    // The type byte is signed, so values from 128 up arrive negative and yield no
                    // item; the payload is still skipped by its declared length, keeping the
                    // stream aligned.
                    PxDrawItemBase item = getFreeItem(nCmdType);

                    if (item != null) {
                        mListItem.add(item);
                        // The item reads its own payload starting right after the header.
                        item.UpdateData(data, nVaildDataPos);
                    }

                    nVaildDataPos += nCmdLen;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            nRet = -1;
        }

        return nRet;
    }

    @Override
    public float PointToPixel(int nPoint) {
        return PxCanvasMgr.Ptr().PtToPix(nPoint);
    }

    @Override
    public int RegisterFont(String strFontName, String strPath, String strdesc, EPxFontStyle fontStyle, IPxRegisterFontListener registerFontListener) {
        // Returns 0 whatever the outcome; the registration listener is handed to the manager with
        // the font details.
        PxCanvasMgr.Ptr().RegFont(strFontName, strPath, strdesc, fontStyle, registerFontListener);
        return 0;
    }

    @Override
    public int ResetCanvas(int nWidth, int nHeight, EPxPixelFormat ePxPixelFormat) {
        return 0;
    }

    @Override
    public void UpdateCanvasData(int nCanvasId, byte[] data) {

    }

    @Override
    public void UpdateDrawData(byte[] data, int nOffset, int nDataLen) {

        // The listener is notified even when parsing returned -1, in which case the previous
        // frame's items are still drawn.
        ParseCanvasData(data, nOffset, nDataLen);
        mIPxCanvasUpdateListener.OnNeedUpdate();
    }

    @Override
    public boolean UpdateImage(int imageId, int nWidth, int nHeight, int nStride, EPxPixelFormat format, byte[] data) {

        return PxCanvasMgr.Ptr().UpdateImage(imageId, nWidth, nHeight, nStride, format, data);
    }
}
