/*
 * Wraps one native view id from PxEmbedNative.ViewCreate and forwards lifecycle, loading,
 * messaging, sizing and touch calls to PxEmbedNative with that id. Each forwarding method first
 * checks PxEmbedNative.IsInMainThread and otherwise logs and returns early, then acts only while
 * the id is positive. Load and message calls return -2 for the wrong thread, close and destroy
 * return -1, and a missing id gives -1; otherwise the native result is passed back. PxDestroy
 * resets the id to 0 on success, so every later call takes the missing-id branch.
 */
package com.pelronix.embedded.SubView;

import android.view.MotionEvent;
import android.view.Surface;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

public class PxSubViewCtrl {
    /**
     * Touch phase codes passed as the last argument of ViewTouchEvent in touch mode.
     */
    static public final int ETouchBegin = 0;
    static public final int ETouchMoved = 1;
    static public final int ETouchStationary = 2;
    static public final int ETouchEnded = 3;
    static public final int ETouchCancel = 4;

    /**
     * 0 before creation and after a successful destroy; only positive values are treated as a live
     * native view.
     */
    private int mPxNativeViewId = 0;
    private boolean mBePause = false;
    /**
     * Chooses the path in PxTouchEvent: multi-pointer touch phases when true, or a single-pointer
     * pressed flag through ViewMouseEvent when false, which is the default.
     */
    private boolean mBeUseTouch = false;
    public PxSubViewCtrl(IPxViewListener listener, IPxViewDrawListener drawListener,
                         Surface surface, int width, int height, float scale, boolean b_async)
    {
        // Non-positive sizes are clamped, so a view that is not yet laid out at 0x0 is created as
        // 10x10.
        if (width <= 0) {width = 10;}
        if (height <= 0) {height = 10;}
        mPxNativeViewId = PxEmbedNative.ViewCreate(listener,drawListener,surface,width, height, scale,b_async);
        if(mPxNativeViewId<=0)
            PxLog.Error("PxSubViewCtrl PxEmbedNative ViewCreate error mPxNativeViewId:"+mPxNativeViewId);
        else
            PxLog.Debug("PxSubViewCtrl PxUpdateSize ViewCreate:"+mPxNativeViewId+" surface:"+surface+" Width:"+width+" Height:"+height+" scale:"+scale+" bAsync:"+b_async);
    }

    public int GetPxViewId()
    {
        return  mPxNativeViewId;
    }


    /**
     * Unlike PxDestroy, a close leaves mPxNativeViewId unchanged.
     */
    public int PxClose()
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxClose must cal InMainThread");
            return -1;
        }

        if(mPxNativeViewId>0)
            return PxEmbedNative.ViewClose(mPxNativeViewId);
        else
        {
            PxLog.Error("PxSubViewCtrl PxClose error mPxNativeViewId:"+mPxNativeViewId);
            return -1;
        }
    }

    public int PxDestroy()
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxDestroy must cal InMainThread");
            return -1;
        }

        if(mPxNativeViewId>0)
        {
            int nRet = PxEmbedNative.ViewDestroy(mPxNativeViewId);
            // The id is cleared only on success, so after a failed destroy the id stays positive
            // and PxDestroy can be called again.
            if(nRet == 0)
                mPxNativeViewId = 0;
            return  nRet;
        }
        else
        {
            PxLog.Error("PxSubViewCtrl PxDestroy error mPxNativeViewId:"+mPxNativeViewId);
            return -1;
        }
    }

    public int PxLoadData(byte[] aData, String sUrl)
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxLoadData must cal InMainThread");
            return -2;
        }

        // Stays -1 when there is no native id, which is the not-initialised result.
        int nRet = -1;
        if(mPxNativeViewId>0)
        {
            nRet = PxEmbedNative.ViewLoadData(mPxNativeViewId,aData,sUrl);
            if(nRet!= 0 )
                PxLog.Error("PxSubViewCtrl PxLoadData Error ret:" + nRet);
        }
        else
            PxLog.Error("PxSubViewCtrl PxLoadData Error not init");
        return nRet;
    }

    public int PxLoadUrl(String sUrl)
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxLoadUrl must cal InMainThread");
            return -2;
        }

        int nRet = -1;
        if(mPxNativeViewId>0)
        {
            nRet = PxEmbedNative.ViewLoadUrl(mPxNativeViewId,sUrl);
            if( nRet!= 0 )
                PxLog.Error("PxSubViewCtrl PxLoadUrl Error ret:" + nRet);
        }
        else
            PxLog.Error("PxSubViewCtrl PxLoadUrl Error not init");
        return nRet;
    }

    public void PxPause()
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
            return ;
        }

        if(mPxNativeViewId>0)
            PxEmbedNative.ViewPause(mPxNativeViewId);
    }

    public void PxResume()
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
            return ;
        }

        if(mPxNativeViewId>0)
            PxEmbedNative.ViewResume(mPxNativeViewId);
    }

    public int PxSendMessage(String sMessageId,int nParam)
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxSendMessage must cal InMainThread");
            return -2;
        }

        if(mPxNativeViewId>0)
        {
            int nRet = PxEmbedNative.ViewSendMessage(mPxNativeViewId, sMessageId, nParam);
            if(nRet!= 0 )
                PxLog.Error("PxSubViewCtrl PxSendMessage Error ret:" + nRet);
            return  nRet;
        }
        else {
            PxLog.Error("PxSubViewCtrl PxSendMessage Error not init");
           return -1;
        }
    }

    /**
     * Returns false on the wrong thread, without a native id, or when the pointer lookup throws;
     * otherwise it returns the native result.
     */
    public boolean PxTouchEvent(MotionEvent event)
    {

        try {
            if (!PxEmbedNative.IsInMainThread()) {
                PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
                return false;
            }
            if (mBeUseTouch) {
                // The pointer that caused the action is reported. For example, a second finger
                // lifting gives ACTION_POINTER_UP with index 1 and is sent as type 3.
                int currentActivePointIndex = event.getActionIndex();
                int x = (int) event.getX(currentActivePointIndex);
                int y = (int) event.getY(currentActivePointIndex);
                int nType = ETouchBegin;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        nType = ETouchBegin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        nType = ETouchMoved;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        nType = ETouchEnded;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        nType = ETouchCancel;
                        break;
                    // ACTION_POINTER_DOWN and any other masked action are reported as a begin.
                    default:
                        nType = ETouchBegin;
                }
                if (mPxNativeViewId > 0) {
                    return PxEmbedNative.ViewTouchEvent(mPxNativeViewId, x, y, currentActivePointIndex, nType);
                } else {
                    PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
                    return false;
                }
            } else {
                // Only pointer 0 is reported, and getAction is not masked. So a multi-touch action
                // such as ACTION_POINTER_DOWN for index 1, with raw value 261, matches no case and
                // is sent with pressed false.
                int x = (int) event.getX(0);
                int y = (int) event.getY(0);
                boolean pressed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        pressed = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        break;
                }
                if (mPxNativeViewId > 0) {
                    return PxEmbedNative.ViewMouseEvent(mPxNativeViewId, x, y, 0, 0, 1, pressed);
                } else {
                    PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:" + mPxNativeViewId);
                    return false;
                }
            }
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public void PxUpdateSize(int nWidth,int nHeight)
    {
        if(!PxEmbedNative.IsInMainThread())
        {
            PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
            return ;
        }

        // The requested size is logged before the id check, so a call without a native view still
        // leaves a debug line next to the error.
        PxLog.Debug("PxSubViewCtrl PxUpdateSize mPxNativeViewId:"+mPxNativeViewId+" Width:"+nWidth+" Height:"+nHeight);
        if(mPxNativeViewId>0)
            PxEmbedNative.ViewUpdateSize(mPxNativeViewId,nWidth,nHeight);
        else
            PxLog.Error("PxSubViewCtrl PxUpdateSize error mPxNativeViewId:"+mPxNativeViewId);
    }

    public void SetUseTouch(boolean bUse)
    {
        // Takes effect from the next event passed to PxTouchEvent.
        mBeUseTouch = bUse;
    }
}
