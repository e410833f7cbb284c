/*
 * Hosts an embedded view in a TextureView: once the view's SurfaceTexture becomes available, a
 * PxSubViewCtrl is created a single time to render into a Surface built on it, and loading,
 * messaging, touch and closing calls are forwarded to that controller. Texture callbacks drive the
 * lifecycle: availability creates the controller and marks the view loaded, destruction pauses it
 * while keeping the texture for reuse, and size and visibility changes resize, pause or resume it.
 * A URL requested before the texture exists is stored and loaded when the controller is created.
 * Results reach callers through return codes and the IPxViewListener.
 */
package com.pelronix.embedded.SubView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

public class PxSubViewHD extends TextureView implements TextureView.SurfaceTextureListener {
    private IPxViewListener     mIPxViewListener   = null;
    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; LoadData and LoadUrl
     * use it to decide whether the controller can take a request now.
     */
    private Boolean             mBeViewLoaded      = false;
    /**
     * Marks a pending URL in mPreLoadUrl; onCreate loads it only when it creates the controller,
     * and Close clears it.
     */
    private Boolean             mBePreUrl          = false;
    private String              mPreLoadUrl        = "";
    /**
     * Set when the hierarchy saves instance state; cleared on restore, on resume and when the
     * screen turns on.
     */
    private Boolean             mBeSaveStatus      = false;
    /**
     * The texture the controller's Surface was built on; it survives onSurfaceTextureDestroyed
     * because that callback returns false.
     */
    private SurfaceTexture      mSurfaceTexture    = null;
    private PxSubViewCtrl       mPxViewCtrl        = null;
    //是否异步处理，如果native没有初始化则在创建前修改生效，否则无效
    private boolean mBeAsync = false;

    public PxSubViewHD(Context context){
        super(context);

        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, int nWidth, int nHeight) {
        super(context);

        setSurfaceTextureListener(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(nWidth, nHeight);
        setLayoutParams(layoutParams);
        preCreate();
    }

    public PxSubViewHD(Context context, AttributeSet attr){
        super(context, attr);

        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, AttributeSet attr, int nDefStyleAttr) {
        super(context, attr, nDefStyleAttr);

        setSurfaceTextureListener(this);
        preCreate();
    }

    public PxSubViewHD(Context context, AttributeSet attr, int nDefStyleAttr, int nDefStyleRes) {
        super(context, attr, nDefStyleAttr, nDefStyleRes);

        setSurfaceTextureListener(this);
        preCreate();
    }

    /**
     * Uses the view's size at this moment for the controller. A failure to load the pending URL is
     * reported as OnLoadComplete with -2. The touch listener is set again on every call and routes
     * events to onTouch.
     */
    private void onCreate(){

        if (mPxViewCtrl == null) {
            Surface surface = null;
            if (mSurfaceTexture != null){
                surface = new Surface(mSurfaceTexture);
            }
            // Created only once: a later surface texture is swapped for the one this controller
            // draws into. Surface is null when no texture has been recorded yet; the scale is
            // fixed at 1.0.
            mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener, null, surface, getWidth(), getHeight(), 1.0f, mBeAsync);

            if (mBePreUrl){
                if (0 != mPxViewCtrl.PxLoadUrl(mPreLoadUrl)){
                    if(mIPxViewListener != null){
                        mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                    }
                }
            }
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return PxSubViewHD.this.onTouch(event);
            }
        });
    }

    /**
     * Pauses rather than closes the controller and marks the view unloaded, so LoadData is refused
     * until the texture becomes available again.
     */
    private void onDestroy(){
        if (mPxViewCtrl != null){
            mPxViewCtrl.PxPause();
        }

        mBeViewLoaded = false;
    }

    private void onPause(){
        if (mPxViewCtrl != null){
            mPxViewCtrl.PxPause();
        }
    }

    private void onResume(){
        if (mPxViewCtrl != null){
            mPxViewCtrl.PxResume();
            mBeSaveStatus = false;
        }
    }

    /**
     * The arguments are ignored; the controller always gets getWidth and getHeight, also when
     * called from onSurfaceTextureSizeChanged with the texture's size.
     */
    private void onSizeUpdate(int nWidth, int nHeight, int nOldWidth, int nOldHeight){
        if (mPxViewCtrl != null){
            mPxViewCtrl.PxUpdateSize(getWidth(), getHeight());
        }
    }

    /**
     * With no controller, every event is reported as consumed.
     */
    private boolean onTouch(MotionEvent event){
        if (mPxViewCtrl != null){
            return mPxViewCtrl.PxTouchEvent(event);
        }

        return true;
    }

    private void preCreate(){
        // Non-opaque, so content behind the view shows through transparent pixels.
        setOpaque(false);
    }

    /**
     * Returns -2 off the main thread, -1 when no controller exists, otherwise the controller's
     * code, which is logged when nonzero. The pending URL is cleared on either of the last two
     * paths.
     */
    public int Close(){

        if (!PxEmbedNative.IsInMainThread()){
            PxLog.Error("PxSubViewHD Close must cal InMainThread");
            return -2;
        }
        mBePreUrl = false;
        mPreLoadUrl = "";

        if (mPxViewCtrl != null){
            int nRet = mPxViewCtrl.PxClose();

            if (nRet != 0){
                PxLog.Error("PxSubViewHD Close Error ret:" + nRet);
            }

            return nRet;
        } else {
            PxLog.Error("PxSubViewHD Close Error not init");
            return -1;
        }
    }

    public int GetPxViewId(){
        if (mPxViewCtrl != null){
            return mPxViewCtrl.GetPxViewId();
        } else {
            // 0 means no controller has been created yet.
            return 0;
        }
    }

    /**
     * Returns 1 before the texture is available and -1 without a controller, otherwise the
     * controller's result; unlike LoadUrl, nothing is queued for later.
     */
    public int LoadData(byte[] data, String strMimeType){
        if (mBeViewLoaded){
            if (mPxViewCtrl != null){
                return mPxViewCtrl.PxLoadData(data, strMimeType);
            } else {
                PxLog.Error("PxSubViewHD LoadData Error not init");
                return -1;
            }
        } else {
            PxLog.Error("PxSubViewHD  LoadData not load");
            return 1;
        }
    }

    /**
     * 加载网络资源，未加载完成时先记录url，待onCreate后再加载
     */
    public int LoadUrl(String url){
        if (mBeViewLoaded){
            if (mPxViewCtrl != null){
                // The URL is recorded even though it is loaded right away, so the view keeps the
                // last requested URL.
                mBePreUrl = true;
                mPreLoadUrl = url;

                return mPxViewCtrl.PxLoadUrl(url);
            } else {
                PxLog.Error("PxSubViewHD LoadUrl Error not init");
                return -1;
            }
        }else{
            // Returns 1 to signal the URL was stored, not loaded; if the controller is created
            // later, a failed load is reported through OnLoadComplete.
            mBePreUrl = true;
            mPreLoadUrl = url;
            PxLog.Warn("PxSubViewHD wait OnCreate in Layout");
            return 1;
        }
    }

    public int SendMessage(String strMessage, int nDeleaySeconds){
        if (mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(strMessage, nDeleaySeconds);
        } else {
            PxLog.Error("PxSubViewHD PageSendMsg Error not init");
            return -1;
        }
    }

    public void SetPxViewListener(IPxViewListener listner){
        mIPxViewListener = listner;
    }

    /**
     * 设置是否异步模式
     * @param beValue
     * @return true 设置生效，会走子View的初始化流程
     *          false 设置失败，可能已创建，不会走子View初始化流程
     */
    public boolean SetSyncModule(boolean beValue){
        // mBeAsync is read only by the controller's constructor, so once the controller exists the
        // value cannot change and false is returned.
        if (mPxViewCtrl == null){
            mBeAsync = beValue;
            return true;
        }

        return false;
    }

    /**
     * 设置触摸模式
     * @return true 设置成功，false 尚未初始化
     */
    public boolean SetTouchType(boolean beUseTouch){

        if (mPxViewCtrl != null){
            mPxViewCtrl.SetUseTouch(beUseTouch);
            return true;
        }

        return false;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        mBeSaveStatus = false;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        mBeSaveStatus = true;
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // TextureView renders only in a hardware-accelerated window, so this case is reported
        // through OnViewLoaded with -1 while attachment itself continues.
        if (!isHardwareAccelerated()){
            PxLog.Error("PxSubViewHD Create error do not open HardwareAccelerated,please check to open HardwareAccelerated");
            if (mIPxViewListener != null){
                mIPxViewListener.OnViewLoaded(-1, "HardwareAccelerated not open");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
    }

    @Override
    public void onScreenStateChanged(int nScreenState) {
        super.onScreenStateChanged(nScreenState);
        // Screen-on only clears the saved-state flag; resuming is left to the visibility
        // callbacks.
        if (SCREEN_STATE_ON == nScreenState){
            mBeSaveStatus = false;
        }
    }

    @Override
    protected void onSizeChanged(int nWidth, int nHeight, int nOldWidth, int nOldHeight){
        super.onSizeChanged(nWidth, nHeight, nOldWidth, nOldHeight);
        onSizeUpdate(nWidth, nHeight, nOldWidth, nOldHeight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPxViewCtrl != null && mSurfaceTexture != surface) {
            // The controller still draws into the texture kept at onSurfaceTextureDestroyed, so the
            // view shows that one again and releases the new one.
            setSurfaceTexture(mSurfaceTexture);
        } else {
            mSurfaceTexture = surface;
        }
        // Runs on every availability, but only the first call builds the controller; OnViewLoaded
        // with 0 is reported each time.
        onCreate();

        mBeViewLoaded = true;
        if (mIPxViewListener != null){
            mIPxViewListener.OnViewLoaded(0, "success");
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        onDestroy();
        // Returning false tells TextureView not to release the SurfaceTexture itself, so it can be
        // shown again when a new one becomes available.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        onSizeUpdate(width, height, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // Once a controller exists, the texture of each delivered frame is recorded as the current
        // one.
        if (mPxViewCtrl != null){
            mSurfaceTexture = surface;
        }
    }

    @Override
    public void onVisibilityAggregated(boolean bIsVisible){
        super.onVisibilityAggregated(bIsVisible);
        // Both this and onVisibilityChanged react to visibility, so PxResume or PxPause can be
        // called more than once for one change.
        if (bIsVisible){
            onResume();
        } else {
            onPause();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility){
        super.onVisibilityChanged(changedView, visibility);

        if (VISIBLE == visibility){
            onResume();
        } else {
            onPause();
        }
    }
}
