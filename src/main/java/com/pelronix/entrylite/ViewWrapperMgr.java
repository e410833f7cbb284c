/*
 * Tracks live ViewWrapper objects in a synchronized set and hands out view ids that increase from
 * 1. Its private window handlers create a wrapper and load a URL, destroy a wrapper, or send a
 * message to one; each does the view work through Utils.CallInMainThread and returns at once with
 * the new id, 0, or -1 for an unknown id. A returned success only means the view work was run or
 * queued, not that loading or sending worked.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ViewWrapperMgr {
    // current view id
    private static int gViewId = 0;

    // all living view wrappers
    private static Set<ViewWrapper> gViewWrapperSet = Collections.synchronizedSet(new HashSet<ViewWrapper>());
    //--------------------------------------------------------------------------
    // public interface
    //--------------------------------------------------------------------------
    // create view wrapper
    public static ViewWrapper CreateViewWrapper(){
        ViewWrapper wrapper = new ViewWrapper(GenerateViewId());
        // Locking on the set object is the same lock that GetViewWrapperByViewId holds while
        // iterating.
        synchronized (gViewWrapperSet){
            gViewWrapperSet.add(wrapper);
        }

        return wrapper;
    }

    // generate view id
    private static int GenerateViewId(){
        // The counter is incremented before it is returned, so the first wrapper gets id 1, the
        // next 2, and so on.
        return ++gViewId;
    }

    // get view wrapper by view id
    public static ViewWrapper GetViewWrapperByViewId(int viewId){
        synchronized (gViewWrapperSet){
            // Linear scan under the set's own lock, which a synchronizedSet needs for iteration;
            // returns null when no wrapper has the id.
            Iterator<ViewWrapper> iter = gViewWrapperSet.iterator();
            while (iter.hasNext()) {
                ViewWrapper wrapper = iter.next();
                if (wrapper.GetViewId() == viewId) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    // on create window
    private static int OnCreateWindow(final String appId, final String winInfo, final String url) {
        PxLog.Debug(String.format("OnCreateWindow appId:%s winInfo:%s url:%s",appId,winInfo,url));

        // The wrapper is registered and its id returned before the view exists; if the activity is
        // missing or LoadUrl fails, an error is only logged after the id has already been handed
        // back.
        final ViewWrapper wrapper = ViewWrapperMgr.CreateViewWrapper();

        // create view and load url in main thread
        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                PxView view = wrapper.CreatePxView();
                if (view != null) {
                    int statusCode = view.LoadUrl(url);
                    // LoadUrl status 0 means success; any other code is logged together with appId
                    // and url.
                    if (statusCode == 0){
                        return;
                    }else {
                        PxLog.Error(String.format("OnCreateWindow error, LoadUrl failed with code %d. appId:%s url:%s",statusCode,appId,url));
                    }
                }else {
                    PxLog.Error("OnCreateWindow error, view is null");
                }
            }
        });

        return wrapper.GetViewId();
    }

    // on destroy window
    private static int OnDestroyWindow(int viewId, String arg) {
        PxLog.Debug(String.format("OnDestroyWindow viewId:%s winInfo:%s",viewId,arg));

        final ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);

        // check view id
        if (wrapper == null) {
            PxLog.Error(String.format("OnDestroyWindow error, viewId %s not found in gViewWrapperSet.",viewId));
            return -1;
        }

        // Removal happens right away, so later lookups of this id return -1, while the view itself
        // is destroyed on the main thread afterwards.
        ViewWrapperMgr.RemoveViewWrapper(wrapper);

        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                wrapper.DestroyPxView();
            }
        });

        return 0;
    }

    // on send message to window
    private static int OnSendMessageToWindow(final int viewId, final String msg) {
        PxLog.Debug(String.format("OnSendMessageToWindow viewId:%s msg:%s",viewId,msg));

        final ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);

        // check view id
        if (wrapper == null) {
            PxLog.Error(String.format("OnSendMessageToWindow error, viewId %s not found in gViewWrapperSet.",viewId));
            return -1;
        }

        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                // The view is read inside the main-thread task, so a view destroyed in between is
                // reported as null instead of being used.
                PxView view = wrapper.GetPxView();
                if (view != null){
                    // The message is addressed with the PxView's own id, not the wrapper's view
                    // id.
                    view.SendMessage(msg,view.GetPxViewId());
                }else {
                    PxLog.Error(String.format("OnSendMessageToWindow error, viewId %s view is null.",viewId));
                }
            }
        });

        return 0;
    }


    // remove view wrapper
    public static void RemoveViewWrapper(ViewWrapper viewWrapper) {
        synchronized (gViewWrapperSet){
            // Removing a wrapper that is not in the set has no effect.
            gViewWrapperSet.remove(viewWrapper);
        }
    }
}
