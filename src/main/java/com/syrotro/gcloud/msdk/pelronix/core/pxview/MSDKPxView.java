/*
 * Wraps one embedded Px web view so it can be created, attached to the activity's content frame,
 * moved, resized, shown or hidden, and removed. Each outcome goes to an MSDKPxViewCallback as
 * (seqId, viewId, code, message), with 0 for success and 11 for failure. The constructor starts
 * PxEmbedMgr if needed and builds the view; setCallback must follow so the inner listener can
 * forward the view's own load, message and destroy events. If start-up fails, mView stays null and
 * every later call only reports code 11. remove ends the instance by clearing its fields.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;

// 一层小封装，为了整理简洁一些
public class MSDKPxView {
    /**
     * Static and shared by every instance; when it is null, getActivity falls back to the
     * platform's current activity.
     */
    private static Activity mActivity = null;
    /**
     * Set by addView; remove detaches the view through it only when the view has a parent.
     */
    private ViewGroup mContainer = null;
    private MSDKPxViewWrapper mView = null;
    private String mSeqId = null;
    private int mViewId = -1;

    private MSDKPxViewCallback mCallback = null;

    /**
     * Bridges the Px view's listener to an MSDKPxViewCallback, tagging each event with the seqId
     * and viewId captured at construction; only view-loaded, load-complete, message and destroy
     * events are forwarded, and the rest do nothing or return null.
     */
    class MSDKPxViewInnerListener implements IPxViewListener{
        private String mSeqId = null;
        private int mViewId = -1;
        private MSDKPxViewCallback mObserver = null;
        MSDKPxViewInnerListener(String seqId, int viewId, MSDKPxViewCallback observer){
            mSeqId = seqId;
            mViewId = viewId;
            mObserver = observer;
        }
        @Override
        public Boolean OnEventConfirm(String message) {
            return null;
        }

        @Override
        public String OnEventPrompt(String message, String defaultValue) {
            return null;
        }

        @Override
        public void OnEventTransform(EPxTransformType eventType, int xInfo, int yInfo) {

        }

        @Override
        public void OnExternalClose() {

        }

        @Override
        public void OnExternalOpen(String url, String target, String features, boolean justWebView, IPxExternOpenListener openListener) {

        }

        @Override
        public void OnInternalError(int errorCode, String message) {
            MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + message + " i: "+ errorCode);
        }

        @Override
        public void OnLoadComplete(String url, int statusCode) {
            MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + statusCode + " message: "+ url);
            if(mObserver!=null){
                mObserver.onLoadUrl(mSeqId, mViewId, statusCode, url);
            }
        }

        @Override
        public void OnMessage(String message) {
            MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + message);
            if(mObserver!=null){
                // The library's message event carries no code, so 0 is passed.
                mObserver.onViewMessage(mSeqId, mViewId, 0, message);
            }
        }

        @Override
        public void OnSetWindowPass(boolean pass) {

        }

        @Override
        public void OnSetWindowPriority(int priority) {

        }

        @Override
        public void OnViewDestroy() {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
            if(mObserver!=null){
                // Destruction reported by the view itself counts as a successful removal: code 0
                // with an empty message.
                mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
            }
        }

        @Override
        public void OnViewLoaded(int code, String message) {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + code + " message: "+ message);
            if(mObserver!=null){
                // The library's load code and message pass through unchanged as the add result.
                mObserver.onViewAdded(mSeqId, mViewId, code, message);
            }
        }
    }

    public MSDKPxView(String seqId, int viewId){
        mSeqId = seqId;
        mViewId = viewId;
        MSDKLog.d(mSeqId,"create MSDKPxView with viewId: " + mViewId);
        // StartUp is called only when the manager is not already running; a nonzero return aborts
        // construction with mView null, so each public method takes its code-11 branch.
        if(!PxEmbedMgr.IsStartUp() && PxEmbedMgr.StartUp(getActivity(),0) != 0){
            MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
            return;
        }
        mView = new MSDKPxViewWrapper(getActivity());
        // -1 for both dimensions is MATCH_PARENT, so the view fills its container until setSize
        // changes it.
        ViewGroup.LayoutParams sParams = new LinearLayout.LayoutParams(-1, -1);
        mView.setLayoutParams(sParams);
        mView.InitPxView(true, false);
        MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
    }

    public static Activity getActivity(){
    	//如果没设置上下文，尝试从SDK内获取
        Activity ctx = mActivity;
        if(ctx == null){
        	ctx = MSDKPlatform.getActivityCur();
        }
        return ctx;
    }

    public static void setActivity(Activity context){
        MSDKLog.d("", "setActivity for MSDKPxView");
        mActivity = context;
    }

    public void addView() {
        MSDKLog.d(mSeqId, "addView");
        if (mView == null) {
            String msg = "no view found to add";
            MSDKLog.e(mSeqId, msg);
            if (mCallback != null)
                mCallback.onViewAdded(mSeqId, mViewId, 11, msg);
            return;
        }
        String msg = "";
        int code = 0;
        // The current activity's content frame is the container; the view is appended as its last
        // child.
        mContainer = getActivity().findViewById(android.R.id.content);
        if(mContainer != null){
            // A view that already has a parent is reported with code 11, so a second addView fails
            // without moving the view.
            if(mView.getParent() == null) {
                MSDKLog.d(mSeqId, "addView success");
                mContainer.addView(mView);
                // The success path sends no onViewAdded here; a success report of that kind comes
                // only from the listener's OnViewLoaded.
                return;
            }else{
                msg = "this view already has a parent";
                code = 11;
            }
        }else {
            msg = "cannot find container to add view";
            code = 11;
        }
        if (mCallback != null)
            mCallback.onViewAdded(mSeqId, mViewId, code, msg);
        MSDKLog.d(mSeqId,msg);
    }

    public boolean isVisible(){
        // Only VISIBLE counts; INVISIBLE, GONE or a missing view all give false.
        if (mView == null || mView.getVisibility() != View.VISIBLE) {
            return false;
        }else{
            return true;
        }
    }

    public void loadUrl(String url) {
        MSDKLog.d(mSeqId, "show with url: " + url);
        if (mView != null) {
            mView.LoadUrl(url);
        } else {
            String msg = "no view found to load url";
            MSDKLog.e(mSeqId, msg);
            if (mCallback != null)
                mCallback.onLoadUrl(mSeqId, mViewId, 11, msg);
        }
    }

    public void remove() {
        MSDKLog.d(mSeqId, " remove pxview");
        // A view that was never attached, or is already detached, is reported with code 11, yet
        // the instance is still destroyed below.
        if (mView == null || mView.getParent() == null) {
            String msg = "no view found to remove";
            MSDKLog.e(mSeqId, msg);
            if (mCallback != null)
                mCallback.onViewRemoved(mSeqId, mViewId, 11, msg);
        }else{
            mContainer.removeView(mView);
        }
        // Runs on both branches, so after remove the instance holds no view and later calls report
        // code 11 with a null seqId.
        destroyView();
    }

    private void destroyView(){
        MSDKLog.d(mSeqId, "MSDKPxView destroyView");
        // mActivity is static, so this clears it for all instances; getActivity then returns
        // MSDKPlatform.getActivityCur() until setActivity is called again.
        mActivity = null;
        mView = null;
        mContainer = null;
        // mViewId is kept, so later failure reports still carry the view id.
        mSeqId = null;
        mCallback = null;
    }

    /**
     * Installs a new inner listener carrying the current seqId, viewId and observer, and a later
     * call replaces both. If the view was never built, the observer receives only failure reports.
     */
    public void setCallback(MSDKPxViewCallback observer){
        mCallback = observer;
        if(mView != null) {
            mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
        }
    }

    public void setPosition(int left, int top){
        MSDKLog.d(mSeqId, "setPosition left: "+ left +" top: " + top);
        if(mView != null){
            // setX and setY place the view's left and top edges, in pixels, relative to its
            // parent.
            mView.setX(left);
            mView.setY(top);
            if (mCallback != null)
                mCallback.onSetPosition(mSeqId, mViewId, 0, "");
        }else{
            String msg = "no view found to set position";
            MSDKLog.e(mSeqId, msg);
            if (mCallback != null)
                mCallback.onSetPosition(mSeqId, mViewId, 11, msg);
        }
    }

    public void setSize(int width, int height){
        MSDKLog.d(mSeqId, "setSize width: "+ width +" height: " + height);
        if(mView != null){
            // The existing params are edited and reapplied so the new size takes effect; for
            // example, setSize(-1, -1) restores MATCH_PARENT in both dimensions.
            ViewGroup.LayoutParams sParams = mView.getLayoutParams();
            sParams.width = width;
            sParams.height = height;
            mView.setLayoutParams(sParams);
            if (mCallback != null)
                mCallback.onSetSize(mSeqId, mViewId, 0, "");
        }else{
            String msg = "no view found to set size";
            MSDKLog.e(mSeqId, msg);
            if (mCallback != null)
                mCallback.onSetSize(mSeqId, mViewId, 11, msg);
        }
    }

    public void setVisibility(boolean visibility){
        MSDKLog.d(mSeqId, "set visibility: "+ visibility);
        if(mView != null){
            if(visibility){
                mView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE hides the view but keeps its layout space, unlike GONE.
                mView.setVisibility(View.INVISIBLE);
            }
            if (mCallback != null)
                mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
        }else{
            String msg = "no view found to set visibility";
            MSDKLog.e(mSeqId, msg);
            if (mCallback != null)
                mCallback.onSetVisibility(mSeqId, mViewId, 11, msg);
        }
    }
}
