package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelronix.embedded.SubView.PxSubViewCanvas;
import com.pelronix.embedded.SubView.PxSubViewHD;

/**
 * 类描述：显示View这一个独立的类
 */

public class PxView extends FrameLayout {
    /**
     * InitPxView sets at most one of these per call. Every delegating method checks the canvas
     * view first, so if both are ever set, the canvas view wins.
     */
    private PxSubViewCanvas mPxSubViewCanvas = null;
    private PxSubViewHD mPxSubViewHD = null;
    private boolean mBeCoreAsync = false;

    public PxView(Context context) {
        super(context);
        // Every constructor initializes the input system, so a PxView built in code or inflated
        // from XML sets it up either way.
        PxInputSystem.Init(context);
    }

    public PxView(Context context, AttributeSet attrs){
        super(context, attrs);
        PxInputSystem.Init(context);
    }

    public PxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PxInputSystem.Init(context);
    }

    public PxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        PxInputSystem.Init(context);
    }

    /**
     * Close PelroNix core
     *
     * @return result of the sub view, -1 if the view is not initialized
     */
    public int Close(){
        // Until InitPxView has run, each delegating method logs an error and returns a failure
        // value: -1 here, 0 for the ID, false for the boolean setters.
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.Close();
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.Close();
        }

        PxLog.Error("PxView need InitPxView first");
        return -1;
    }

    /**
     * Get PelroNix core ID
     *
     * @return Return ID, 0 if the view is not initialized
     */
    public int GetPxViewId(){
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.GetPxViewId();
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.GetPxViewId();
        }

        PxLog.Error("PxView need InitPxView first");
        // 0 stands for no core ID.
        return 0;
    }

    /**
     * Creates the sub view: a canvas view when beCanvas is true, otherwise an HD view.
     * If hardware acceleration is on, the canvas view is used instead of the HD view.
     *
     * @param beCanvas is Canvas
     * @param beSync   is Sync
     */
    public void InitPxView(boolean beCanvas, boolean beSync){
        // Each call adds a new child view and replaces the stored reference, so InitPxView is
        // meant to run once per PxView.
        if (beCanvas){
            mPxSubViewCanvas = new PxSubViewCanvas(this.getContext());
            // Both dimensions are MATCH_PARENT, so the sub view fills this FrameLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPxSubViewCanvas.setLayoutParams(params);
            this.addView(mPxSubViewCanvas);

            // The sync mode is applied after the sub view is attached, with the beSync passed
            // here.
            mPxSubViewCanvas.SetSyncModule(beSync);
        }
        else{
            // The HD view is created only when hardware acceleration is off. When it is on, a
            // canvas view is created instead and the method returns early, so beCanvas=false can
            // still produce a canvas view.
            boolean bHardwareAccelerated = isHardwareAccelerated();
            if (bHardwareAccelerated) {
                PxLog.Error( "PxViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
                mPxSubViewCanvas = new PxSubViewCanvas(this.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPxSubViewCanvas.setLayoutParams(params);
                this.addView(mPxSubViewCanvas);

                mPxSubViewCanvas.SetSyncModule(beSync);

                return;
            }

            mPxSubViewHD = new PxSubViewHD(this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPxSubViewHD.setLayoutParams(params);
            this.addView(mPxSubViewHD);

            mPxSubViewHD.SetSyncModule(beSync);
        }
    }

    /**
     * Load resource data into the view
     *
     * @param data    the content of the PXml
     * @param rootDir root directory used to resolve resources
     * @return result of the sub view, -1 if the view is not initialized
     */
    public int LoadData(byte[] data, String rootDir){
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.LoadData(data, rootDir);
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.LoadData(data, rootDir);
        }

        PxLog.Error("PxView need InitPxView first");
        return -1;
    }

    /**
     * Load the specified PXML file into the view
     *
     * @param url Resource address
     * @return result of the sub view, -1 if the view is not initialized
     */
    public int LoadUrl(String url){
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.LoadUrl(url);
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.LoadUrl(url);
        }

        PxLog.Error("PxView need InitPxView first");
        return -1;
    }

    /**
     * Send to PelroNix Core
     *
     * @param szEvent Event name
     * @param param   Any parameter
     * @return result of the sub view, -1 if the view is not initialized
     */
    public int SendMessage(String szEvent, int param){
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.SendMessage(szEvent, param);
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.SendMessage(szEvent, param);
        }

        PxLog.Error("PxView need InitPxView first");
        return -1;
    }

    /**
     * Set the callback listener of the sub view
     *
     * @param listener Listener
     */
    public void SetPxViewListener(IPxViewListener listener){
        // Without a sub view the listener is dropped with only an error log, so InitPxView must
        // come before this call.
        if(mPxSubViewCanvas != null){
            mPxSubViewCanvas.SetPxViewListener(listener);
        }
        else if(mPxSubViewHD != null){
            mPxSubViewHD.SetPxViewListener(listener);
        }
        else{
            PxLog.Error("PxView need InitPxView first");
        }
    }

    /**
     * Set the UI core operation to synchronous mode or asynchronous mode.
     *
     * @param beSync true is sync
     * @return result of the sub view, false if the view is not initialized
     */
    public boolean SetSyncModule(boolean beSync){
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.SetSyncModule(beSync);
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.SetSyncModule(beSync);
        }

        PxLog.Error("PxView need InitPxView first");
        return false;
    }

    /**
     * Set the touch screen mode
     *
     * @param beIsTouch is touch
     * @return result of the sub view, false if the view is not initialized
     */
    public boolean SetTouchType(boolean beIsTouch){
        if(mPxSubViewCanvas != null){
            return mPxSubViewCanvas.SetTouchType(beIsTouch);
        }
        else if(mPxSubViewHD != null){
            return mPxSubViewHD.SetTouchType(beIsTouch);
        }

        PxLog.Error("PxView need InitPxView first");
        return false;
    }

}
