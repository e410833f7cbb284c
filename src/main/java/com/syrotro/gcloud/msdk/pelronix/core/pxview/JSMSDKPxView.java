/*
 * Creates and drives one PelroNix embedded view per instance for a caller that tells instances
 * apart by sequence ID and view ID. The constructor starts PxEmbedMgr when needed and builds the
 * wrapper view on the UI thread. addView, loadUrl, setPosition, setSize, setVisibility and remove
 * each post work that first checks mView, so they report 11 when creation failed or after remove
 * has run. Lifecycle events from the PelroNix view reach the same callback through an inner
 * listener. The activity is a static shared by all instances, set through setActivity or taken
 * from MSDKPlatform.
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

/**
 * Wraps a PelroNix view. Each operation runs on the activity's UI thread, and its result goes to
 * JSMSDKPxViewCallback: 0 for success, 11 when the view or container is missing, -1 when no
 * activity is found.
 */
public class JSMSDKPxView {

    /**
     * Static, so one setActivity call serves every instance; while it is null, getActivity falls
     * back to MSDKPlatform.getActivityCur().
     */
    private static Activity mActivity = null;

    /**
     * Written and used inside UI-thread runnables; isVisible is the one reader that runs on the
     * calling thread.
     */
    private MSDKPxViewWrapper mView = null;
    /**
     * Set by addView to the activity's content frame and used by remove to detach mView.
     */
    private ViewGroup mContainer;
    private int mViewId = 0;
    private String mSeqId = "";
    /**
     * May be null; every report checks it first, so a null callback only suppresses results.
     */
    private JSMSDKPxViewCallback mCallback = null;

    /**
     * Returns before the view exists. onViewCreated reports 0 or -1 later from the UI thread, or
     * -1 at once when there is no activity. When already on the UI thread, runOnUiThread runs the
     * work immediately.
     */
    public JSMSDKPxView(String seqId, int viewId, JSMSDKPxViewCallback callback) {
        mSeqId = seqId;
        mViewId = viewId;
        mCallback = callback;

        MSDKLog.d(mSeqId, "create MSDKPxView with viewId: " + viewId);

        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            // For calls made from one thread, later operations queue behind this runnable, so they
            // see mView once creation has succeeded.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isStartUp = PxEmbedMgr.IsStartUp();
                    // StartUp runs only when IsStartUp is false. A nonzero result aborts creation
                    // with -1 before mView is assigned, so every later operation on this instance
                    // reports 11.
                    if (!isStartUp) {
                        if (PxEmbedMgr.StartUp(getActivity(), 0) != 0) {
                            MSDKLog.d(pxView.mSeqId, "PxEmbdMgr start up failed");
                            if (pxView.mCallback != null)
                                pxView.mCallback.onViewCreated(pxView.mSeqId, pxView.mViewId, -1, "PxEmbdMgr start up failed");
                            return;
                        }
                    }

                    pxView.mView = new MSDKPxViewWrapper(getActivity());
                    // MATCH_PARENT makes the view fill the content frame until setSize replaces
                    // these params; setSize relies on them being non-null.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    pxView.mView.setLayoutParams(params);
                    pxView.mView.InitPxView(true, false);

                    MSDKLog.d(pxView.mSeqId, "create MSDKPxView " + pxView.mViewId + " success");
                    // The listener is attached before success is reported and holds its own copies
                    // of the sequence ID, view ID and callback references. Clearing the outer
                    // fields in destroyView therefore does not stop it from forwarding events.
                    pxView.mView.SetPxViewListener(pxView.new MSDKPxViewInnerListener(pxView.mSeqId, pxView.mViewId, pxView.mCallback));
                    if (pxView.mCallback != null)
                        pxView.mCallback.onViewCreated(pxView.mSeqId, pxView.mViewId, 0, "");
                }
            });

        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onViewCreated(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }
    }

    /**
     * Runs at the end of every posted remove, whether or not a view was detached. It also clears
     * the static activity, so all instances then fall back to MSDKPlatform.getActivityCur(). Later
     * calls on this instance report 11 with a null sequence ID.
     */
    private void destroyView() {
        MSDKLog.d(mSeqId, "MSDKPxView destroyView");
        mActivity = null;
        mView = null;
        mContainer = null;
        mSeqId = null;
        mCallback = null;

    }

    public static void setActivity(Activity activity) {
        MSDKLog.d("", "setActivity for MSDKPxView");
        mActivity = activity;
    }

    /**
     * Prefers the activity given to setActivity. It can still return null, which every public
     * operation checks before posting work.
     */
    public static Activity getActivity() {
        if (mActivity != null) return mActivity;
        return MSDKPlatform.getActivityCur();
    }

    /**
     * Forwards PelroNix view events to the callback captured at creation. OnMessage, OnViewLoaded,
     * OnLoadComplete and OnViewDestroy map to onViewMessage, onViewAdded, onLoadUrl and
     * onViewRemoved. OnInternalError is only logged, the other events do nothing, and the two
     * methods with results return null.
     */
    class MSDKPxViewInnerListener implements IPxViewListener {

        private JSMSDKPxViewCallback mObserver;
        private String mSeqId;
        private int mViewId;

        MSDKPxViewInnerListener(String seqId, int viewId, JSMSDKPxViewCallback observer) {
            super();
            mSeqId = seqId;
            mViewId = viewId;
            mObserver = observer;
        }

        @Override
        public void OnEventTransform(final EPxTransformType eventType, final int xInfo, final int yInfo) {
        }

        @Override
        public void OnInternalError(final int errorCode, final String message) {
            // Internal errors are logged only and never reach the callback.
            MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + message + " i: " + errorCode);
        }

        @Override
        public Boolean OnEventConfirm(final String message) {
            return null;
        }

        @Override
        public void OnMessage(final String message) {
            MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + message);
            if (mObserver != null) {
                // Messages are always reported with code 0 and the message text in place of an
                // error string.
                mObserver.onViewMessage(mSeqId, mViewId, 0, message);
            }
        }

        @Override
        public void OnViewLoaded(final int code, final String message) {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + code + " message: " + message);
            if (mObserver != null) {
                mObserver.onViewAdded(mSeqId, mViewId, code, message);
            }
        }

        @Override
        public void OnLoadComplete(final String url, int statusCode) {
            MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + statusCode + " message: " + url);
            if (mObserver != null) {
                mObserver.onLoadUrl(mSeqId, mViewId, statusCode, url);
            }
        }

        @Override
        public void OnViewDestroy() {
            MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
            // This is the one path that reports onViewRemoved with 0; remove itself sends that
            // callback only when it fails.
            if (mObserver != null) {
                mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
            }
        }

        @Override
        public void OnSetWindowPriority(final int priority) {

        }

        @Override
        public void OnSetWindowPass(final boolean pass) {

        }

        @Override
        public void OnExternalOpen(final String url, final String target, final String features, final boolean justWebView, final IPxExternOpenListener openListener) {

        }

        @Override
        public void OnExternalClose() {

        }

        @Override
        public String OnEventPrompt(final String message, final String defaultValue) {
            return null;
        }
    }

    public void addView() {
        MSDKLog.d(mSeqId, "addView");
        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mView is null when creation failed or after remove has cleared it.
                    if (pxView.mView == null) {
                        MSDKLog.e(pxView.mSeqId, "no view found to add");
                        if (pxView.mCallback != null)
                            pxView.mCallback.onViewAdded(pxView.mSeqId, pxView.mViewId, 11, "no view found to add");
                        return;
                    }

                    // The content frame is looked up again on each call, and the view is laid over
                    // the activity's content at the size set at creation or by setSize.
                    pxView.mContainer = (ViewGroup) getActivity().findViewById(android.R.id.content);
                    if (pxView.mContainer != null) {
                        // A view can have only one parent, so a second addView reports 11. Success
                        // is not reported here: onViewAdded with the PelroNix code comes from the
                        // listener's OnViewLoaded.
                        if (pxView.mView.getParent() == null) {
                            MSDKLog.d(pxView.mSeqId, "addView success");
                            pxView.mContainer.addView(pxView.mView);
                        } else {
                            String errMsg = "this view already has a parent";
                            if (pxView.mCallback != null)
                                pxView.mCallback.onViewAdded(pxView.mSeqId, pxView.mViewId, 11, errMsg);
                            MSDKLog.d(pxView.mSeqId, errMsg);
                        }
                    } else {
                        String errMsg = "cannot find container to add view";
                        if (pxView.mCallback != null)
                            pxView.mCallback.onViewAdded(pxView.mSeqId, pxView.mViewId, 11, errMsg);
                        MSDKLog.d(pxView.mSeqId, errMsg);
                    }

                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onViewAdded(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }

    }

    public void loadUrl(String url) {
        MSDKLog.d(mSeqId, "show with url: " + url);
        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The url is passed on unchanged.
                    if (pxView.mView != null) {
                        // The outcome arrives later through OnLoadComplete, which calls onLoadUrl
                        // with the PelroNix code.
                        pxView.mView.LoadUrl(url);
                    } else {
                        MSDKLog.e(pxView.mSeqId, "no view found to load url");
                        if (pxView.mCallback != null)
                            pxView.mCallback.onLoadUrl(pxView.mSeqId, pxView.mViewId, 11, "no view found to load url");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onLoadUrl(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }
    }

    public void remove() {
        MSDKLog.d(mSeqId, " remove pxview");
        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Because mContainer is set only by addView, the parent check sends a view
                    // that was never added to the failure branch, where it reports 11. Success
                    // sends no callback from here.
                    if (pxView.mView != null && pxView.mView.getParent() != null) {
                        pxView.mContainer.removeView(pxView.mView);
                    } else {
                        MSDKLog.e(pxView.mSeqId, "no view found to remove");
                        if (pxView.mCallback != null)
                            pxView.mCallback.onViewRemoved(pxView.mSeqId, pxView.mViewId, 11, "no view found to remove");
                    }
                    // Runs in both branches, so an instance cannot be used again after remove.
                    pxView.destroyView();
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onViewRemoved(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }
    }

    public void setPosition(int left, int top) {
        MSDKLog.d(mSeqId, "setPosition left: " + left + " top: " + top);
        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pxView.mView != null) {
                        // setX and setY place the view's left and top edges in pixels relative to
                        // its parent, whether or not it is attached yet. Success is reported at
                        // once.
                        pxView.mView.setX(left);
                        pxView.mView.setY(top);
                        if (pxView.mCallback != null)
                            pxView.mCallback.onSetPosition(pxView.mSeqId, pxView.mViewId, 0, "");
                    } else {
                        MSDKLog.e(pxView.mSeqId, "no view found to set position");
                        if (pxView.mCallback != null)
                            pxView.mCallback.onSetPosition(pxView.mSeqId, pxView.mViewId, 11, "no view found to set position");
                    }
                }
            });

        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onSetPosition(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }
    }

    public void setSize(int width, int height) {
        MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (pxView.mView != null) {
                        // Non-null because the constructor set layout params. Width and height are
                        // in pixels, and the constants MATCH_PARENT (-1) and WRAP_CONTENT (-2)
                        // pass through unchanged.
                        ViewGroup.LayoutParams layoutParams = pxView.mView.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        pxView.mView.setLayoutParams(layoutParams);
                        if (pxView.mCallback != null)
                            pxView.mCallback.onSetSize(pxView.mSeqId, pxView.mViewId, 0, "");
                    } else {
                        MSDKLog.e(pxView.mSeqId, "no view found to set size");
                        if (pxView.mCallback != null)
                            pxView.mCallback.onSetSize(pxView.mSeqId, pxView.mViewId, 11, "no view found to set size");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onSetSize(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }
    }

    public void setVisibility(boolean visibility) {
        MSDKLog.d(mSeqId, "set visibility: " + visibility);
        if (getActivity() != null) {
            JSMSDKPxView pxView = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pxView.mView != null) {
                        if (visibility) {
                            pxView.mView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE hides the view but keeps its layout space, unlike GONE.
                            pxView.mView.setVisibility(View.INVISIBLE);
                        }
                        if (pxView.mCallback != null)
                            pxView.mCallback.onSetVisibility(pxView.mSeqId, pxView.mViewId, 0, "");
                    } else {
                        MSDKLog.e(pxView.mSeqId, "no view found to set visibility");
                        if (pxView.mCallback != null)
                            pxView.mCallback.onSetVisibility(pxView.mSeqId, pxView.mViewId, 11, "no view found to set visibility");
                    }
                }
            });
        } else {
            MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
            if (mCallback != null)
                mCallback.onSetVisibility(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
        }
    }

    /**
     * Reads on the calling thread without posting, so the result may not yet reflect a
     * setVisibility still queued for the UI thread. Returns false when there is no view.
     */
    public boolean isVisible() {
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }
}
