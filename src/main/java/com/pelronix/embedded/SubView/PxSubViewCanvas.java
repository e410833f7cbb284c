/*
 * Embeds a native view in an Android View. Attaching to a window creates a PxCanvas and a
 * PxSubViewCtrl, and detaching destroys them unless a state save came just before. The canvas is
 * handed to the controller as its draw listener, and its callback invalidates this view, so onDraw
 * replays the canvas onto the Android Canvas. Size, visibility and touch events are forwarded to
 * the controller while it exists. A LoadUrl before attach only records the URL, and onCreate loads
 * it once the controller exists.
 */
package com.pelronix.embedded.SubView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.IPxCanvasUpdateListener;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

/**
 * Hosts a native PelroNix view that draws through a PxCanvas. The controller is created on attach and
 * destroyed on detach, unless instance state was saved just before the detach.
 */
public class PxSubViewCanvas  extends View {
    /**
     * Set true by onCreate once a controller exists and false by onDestroy; LoadData and LoadUrl
     * check it to tell whether a controller has been created yet.
     */
    private Boolean mBeViewLoaded = false;
    /**
     * Stays true after a successful LoadUrl, so a detach that destroys the controller followed by
     * a reattach reloads mPreLoadUrl; only Close clears it.
     */
    private Boolean mBePreUrl = false;
    private String mPreLoadUrl = "";
    private PxCanvas mPxCanvas = null;

    /**
     * True from dispatchSaveInstanceState until a restore or a screen-on event;
     * onDetachedFromWindow reads it to choose whether to destroy the controller.
     */
    private Boolean mBeSaveStatus = false;

    private PxSubViewCtrl mPxViewCtrl = null;
    private IPxViewListener mIPxViewListener = null;
    /**
     * Read only when onCreate builds the controller, which is why SetSyncModule refuses once a
     * controller exists.
     */
    private boolean mBeAsync = false;

    public PxSubViewCanvas(Context context) {
        super( context);
    }

    public PxSubViewCanvas(Context context, int xmlId,int id) {
        super(context);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs) {
        super( context, attrs);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both objects are built only when null, so a reattach after a detach that kept the controller
     * creates nothing and re-sends no URL. getWidth and getHeight can still be 0 here before
     * layout, and the controller then uses 10 instead.
     */
    private void onCreate()
    {
        if(mPxCanvas==null)
            mPxCanvas = new PxCanvas(() -> invalidate());

        if(mPxViewCtrl==null)
        {
            mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener,mPxCanvas,null,getWidth(),getHeight(),1.0f,mBeAsync);
            if(mBePreUrl)
            {
                // Any nonzero result is reported as load code -2, whether the controller returned
                // -2 for the wrong thread or -1 for a missing native id.
                int nRet = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
                if(nRet!=0 && mIPxViewListener!=null)
                    mIPxViewListener.OnLoadComplete(mPreLoadUrl,-2);
            }
            mBeViewLoaded = true;
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    onLayoutView();
                }
            });
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return PxSubViewCanvas.this.onTouch(event);
                }
            });
            if(mIPxViewListener!=null)
            {
                // A positive id means native creation succeeded; the controller keeps 0 or a
                // negative id on failure.
                if(mPxViewCtrl.GetPxViewId()>0)
                    mIPxViewListener.OnViewLoaded(0,"success");
                else
                    mIPxViewListener.OnViewLoaded(-1,"ViewCreate failed");
            }
        }
    }

    /**
     * The reference is dropped even if the native destroy returns nonzero. The PxCanvas object is
     * kept with its content freed, so the next onCreate pairs it with a new controller.
     */
    private void onDestroy()
    {
        if(mPxViewCtrl!=null)
        {
            mPxViewCtrl.PxDestroy();
            mPxViewCtrl = null;
        }

        if(mPxCanvas!=null)
            mPxCanvas.FreeAll();

        mBeViewLoaded = false;
    }

    private void onPause()
    {
        if(mPxViewCtrl!=null)
            mPxViewCtrl.PxPause();
    }

    private void onResume()
    {
        if(mPxViewCtrl!=null)
            mPxViewCtrl.PxResume();
    }

    private void onSizeUpdate(int nW, int nH,int nOldW,int nOldH)
    {
        if(mPxViewCtrl!=null)
            mPxViewCtrl.PxUpdateSize(nW,nH);
    }

    private boolean onTouch(MotionEvent event)
    {
        // Without a controller the gesture is still consumed by returning true.
        if(mPxViewCtrl!=null)
            return mPxViewCtrl.PxTouchEvent(event);
        return true;
    }

    public int GetPxViewId()
    {
        if(mPxViewCtrl!=null)
            return mPxViewCtrl.GetPxViewId();
        return 0;
    }

    /**
     * Returns 1 before onCreate and does not queue the data, unlike LoadUrl. Returns -1 without a
     * controller; otherwise it returns the controller's code, where 0 means success.
     */
    public int LoadData(byte[] aData, String sUrl)
    {
        if(!mBeViewLoaded)
        {
            PxLog.Error("PxSubViewCanvas  LoadData not load");
            return 1;
        }
        if(mPxViewCtrl!=null)
            return mPxViewCtrl.PxLoadData(aData,sUrl);
        else
        {
            PxLog.Error("PxSubViewCanvas LoadData Error not init");
            return -1;
        }
    }

    /**
     * Before onCreate, the URL is stored and 1 is returned, and onCreate loads it later. After
     * onCreate, it is stored as well, so the view reloads it if it is re-created.
     */
    public int LoadUrl(String sUrl)
    {
        if(!mBeViewLoaded)
        {
            mBePreUrl = true;
            mPreLoadUrl = sUrl;
            PxLog.Warn("PxSubViewCanvas wait OnCreate in Layout");
            return 1;
        }
        if(mPxViewCtrl!=null)
        {
            mBePreUrl = true;
            mPreLoadUrl = sUrl;
            return mPxViewCtrl.PxLoadUrl(sUrl);
        }
        else
        {
            PxLog.Error("PxSubViewCanvas LoadUrl Error not init");
            return -1;
        }
    }

    public int SendMessage(String sData, int nData)
    {
        if(mPxViewCtrl!=null)
            return mPxViewCtrl.PxSendMessage(sData,nData);
        else {
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return -1;
        }
    }

    public void SetPxViewListener(IPxViewListener listener)
    {
        mIPxViewListener = listener;
    }

    /*
    在创建之前设置模式
    @param bAsync true则使用异步模式
     */
    public boolean SetSyncModule(boolean bAsync)
    {
        if(mPxViewCtrl==null)
        {
            mBeAsync = bAsync;
            return true;
        }
        return  false;
    }

    /**
     * The flag lives in the controller, so a controller rebuilt after onDestroy starts again with
     * touch mode off.
     */
    public boolean SetTouchType(boolean bTouch)
    {
        if(mPxViewCtrl!=null)
        {
            mPxViewCtrl.SetUseTouch(bTouch);
            return true;
        }
        return  false;
    }

    /*
    关闭
     */
    public int Close()
    {
        // Clearing the pending URL first keeps a later re-create from reloading it, even when the
        // close fails.
        mBePreUrl = false;
        mPreLoadUrl = "";
        if(mPxViewCtrl!=null)
        {
            int nRet = mPxViewCtrl.PxClose();
            if(nRet!=0)
                PxLog.Error("PxSubViewCanvas Close Error ret:"+nRet);
            else
            {
                // The canvas is emptied only when the native close succeeds, and invalidate makes
                // onDraw show the cleared canvas.
                if(mPxCanvas!=null)
                    mPxCanvas.FreeAll();
                invalidate();
            }
            return nRet;
        }
        else {
            PxLog.Error("PxSubViewCanvas Close Error not init");
            return  -1;
        }
    }



    public void onLayoutView()
    {
        if(mPxViewCtrl!=null)
            mPxViewCtrl.PxUpdateSize(getWidth(),getHeight());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onScreenStateChanged(int screenState)
    {
        super.onScreenStateChanged(screenState);

        if(screenState==View.SCREEN_STATE_ON)
            mBeSaveStatus = false;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible)
    {
        super.onVisibilityAggregated(isVisible);
        // Both visibility hooks route to onResume and onPause, which do nothing without a
        // controller.
        if(isVisible == true)
            onResume();
        else
            onPause();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView,visibility);
        if(visibility == View.VISIBLE)
            onResume();
        else
            onPause();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mPxCanvas!=null)
            mPxCanvas.OnDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onCreate must come before onResume so that the freshly created controller is the one
        // resumed.
        onCreate();
        onResume();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detach right after a state save keeps the native view, unless the activity is gone for
        // good. Restore or screen-on clears the flag.
        if(!mBeSaveStatus || (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed()))
            onDestroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout listener added in onCreate also pushes the size, so the controller gets
        // updates from both paths.
        onSizeUpdate(w,h,oldw,oldh);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Marks the next detach as part of a save, so the native view survives it.
        mBeSaveStatus = true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        invalidate();
        mBeSaveStatus = false;
    }
}
