/*
 * Keeps a table of MSDKPxView instances under integer ids it hands out and routes each call by
 * viewId to the matching view. All state (the map, the id counter and the outer listener) is
 * static, so every caller shares it whatever instance getInstance returns. Each view reports
 * through an inner callback that forwards to the listener set by setListener; when an id is not in
 * the map, the manager itself logs and reports code 11. createView must come before the other
 * calls for an id, and remove drops the id from the table.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;

public class MSDKPxViewManager {
    private static MSDKPxViewManager pxViewManager = null;
    private static HashMap<Integer, MSDKPxView> mViewMap = new HashMap<>();
    /**
     * Read at each forward, so a listener set after views are created still receives their
     * reports.
     */
    private static MSDKPxViewCallback mCallback = null;
    private static int mViewID = 0;

    /**
     * Forwards every callback unchanged to the static listener and drops it when none is set.
     */
    class MSDKPxViewInnerCallback implements MSDKPxViewCallback{

        @Override
        public void onLoadUrl(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onLoadUrl(seqId, viewId, code, message);
            }
        }

        @Override
        public void onSetPosition(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onSetPosition(seqId, viewId, code, message);
            }
        }

        @Override
        public void onSetSize(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onSetSize(seqId, viewId, code, message);
            }
        }

        @Override
        public void onSetVisibility(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onSetVisibility(seqId, viewId, code, message);
            }
        }

        @Override
        public void onViewAdded(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onViewAdded(seqId, viewId, code, message);
            }
        }

        @Override
        public void onViewRemoved(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onViewRemoved(seqId, viewId, code, message);
            }
        }

        @Override
        public void onViewMessage(String seqId, int viewId, int code, String message) {
            if(mCallback != null){
                mCallback.onViewMessage(seqId, viewId, code, message);
            }
        }
    }

    private MSDKPxViewManager(){
    }

    /**
     * The lock makes the lazy creation happen once even when first calls arrive together.
     */
    public static MSDKPxViewManager getInstance(){
        synchronized (MSDKPxViewManager.class) {
            if (pxViewManager == null) {
                pxViewManager = new MSDKPxViewManager();
            }
            return pxViewManager;
        }
    }

    /**
     * Every view uses this activity, because MSDKPxView keeps it in a static field.
     */
    public static void setActivity(Activity activity){
        MSDKPxView.setActivity(activity);
    }

    public void addView(String seqId, int viewId){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            view.addView();
        }else{
            String msg = "no view found to add";
            MSDKLog.d(seqId, msg);
            if(mCallback != null) {
                mCallback.onViewAdded(seqId, viewId, 11, msg);
            }
        }
    }

    public int createView(String seqId){
        // Ids start at 0 and only grow, so a removed id is never reused; three creates give 0, 1
        // and 2, and after removing 1 the next create gives 3.
        int viewId = mViewID;
        mViewID ++;
        // The view is stored even if its constructor failed to build the Px view; calls on that id
        // then reach MSDKPxView, which reports code 11.
        MSDKPxView view = new MSDKPxView(seqId, viewId);
        view.setCallback(new MSDKPxViewInnerCallback());
        mViewMap.put(viewId, view);
        return viewId;
    }

    /**
     * An unknown id gives false with only a log line and no callback.
     */
    public boolean isVisible(String seqId, int viewId){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            return view.isVisible();
        }else{
            String msg = "no view found to get Visibility";
            MSDKLog.d(seqId, msg);
            return false;
        }
    }

    public void loadUrl(String seqId, int viewId, String jsonUrl){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            view.loadUrl(jsonUrl);
        }else{
            String msg = "no view found to loadUrl";
            MSDKLog.d(seqId, msg);
            if(mCallback != null) {
                mCallback.onLoadUrl(seqId, viewId, 11, msg);
            }
        }
    }

    public void remove(String seqId, int viewId){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            // The view reports and destroys itself first; the map entry is then dropped, so later
            // calls with this id take the not-found branch.
            view.remove();
            mViewMap.remove(viewId);
        }else{
            String msg = "no view found to remove";
            MSDKLog.d(seqId, msg);
            if(mCallback != null) {
                mCallback.onViewRemoved(seqId, viewId, 11, msg);
            }
        }
    }

    /**
     * Replaces the single shared listener; null silences all reports, including those from views
     * that already exist.
     */
    public void setListener(MSDKPxViewCallback listener){
        mCallback = listener;
    }

    public void setPosition(String seqId, int viewId, int left, int top){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            view.setPosition(left, top);
        }else{
            String msg = "no view found to setPosition";
            MSDKLog.d(seqId, msg);
            if(mCallback != null) {
                mCallback.onSetPosition(seqId, viewId, 11, msg);
            }
        }
    }

    public void setSize(String seqId, int viewId, int width, int height){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            view.setSize(width, height);
        }else{
            String msg = "no view found to setSize";
            MSDKLog.d(seqId, msg);
            if(mCallback != null) {
                mCallback.onSetSize(seqId, viewId, 11, msg);
            }
        }
    }

    public void setVisibility(String seqId, int viewId, boolean visibility){
        MSDKPxView view = mViewMap.get(viewId);
        if(view != null){
            view.setVisibility(visibility);
        }else{
            String msg = "no view found to setVisibility";
            MSDKLog.d(seqId, msg);
            if(mCallback != null) {
                mCallback.onSetVisibility(seqId, viewId, 11, msg);
            }
        }
    }
}
