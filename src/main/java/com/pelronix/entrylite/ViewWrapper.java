/*
 * Pairs a numeric view id with a PxView that it creates on demand on the activity's decor view and
 * closes and detaches on destroy. Position, size and visibility are stored in the wrapper and
 * reapplied by ApplySettingsToView whenever they change or the view is created, so values set
 * before CreatePxView take effect once the view exists.
 */
package com.pelronix.entrylite;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxView;

class ViewWrapper {
    // view id
    private int viewId = -1;

    // px view of this wrapper
    private PxView view = null;

    // view info
    private ViewInfo viewInfo = new ViewInfo(0,0,0,0);

    // visibility
    private boolean visible = true;
    //--------------------------------------------------------------------------
    public ViewWrapper(int viewId) {
        this.viewId = viewId;
    }

    //--------------------------------------------------------------------------
    // private interface
    //--------------------------------------------------------------------------
    private void ApplySettingsToView(){
        if (view != null) {
            // The stored width and height size the view, and the stored x and y become its left
            // and top margins inside the FrameLayout.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewInfo.width,viewInfo.height);
            lp.leftMargin = viewInfo.x;
            lp.topMargin = viewInfo.y;
            view.setLayoutParams(lp);

            // Visibility is applied to each child rather than to the PxView itself; hidden
            // children use GONE, so they take no layout space.
            for (int i=0;i<view.getChildCount();i++){
                view.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    //--------------------------------------------------------------------------
    // public interface
    //--------------------------------------------------------------------------
    // create px view
    public PxView CreatePxView(){
        // A second call logs a warning and returns the existing view; with no activity it logs an
        // error and returns null.
        if (view == null) {
            Activity activity = PxEntryLite.GetActivity();
            if (activity != null) {
                view = new PxView(activity);
                view.InitPxView(true, false);
                view.SetPxViewListener(new PxViewListenerImpl(this));

                // add to window
                FrameLayout container = (FrameLayout)(activity.getWindow().getDecorView());
                container.addView(view);

                // Applying settings right after adding the view makes earlier SetViewInfo and
                // SetVisibility calls take effect.
                ApplySettingsToView();
            } else {
                PxLog.Error("ViewWrapper CreatePxView error, activity is null");
            }
        }else {
            PxLog.Warn("ViewWrapper CreatePxView view has been created before");
        }
        return view;
    }

    // destroy px view
    public void DestroyPxView(){
        if (view != null) {
            // The view is closed before it is detached from its parent.
            view.Close();

            ViewGroup container = (ViewGroup)view.getParent();
            if (container != null) {
                container.removeView(view);
            }

            // Clearing the field lets CreatePxView build a new view for the same wrapper and id.
            view = null;
        }
    }

    // get px view
    public PxView GetPxView(){
        return view;
    }

    // get view id
    public int GetViewId(){
        return viewId;
    }

    // get view info
    public ViewInfo GetViewInfo(){
        return viewInfo;
    }

    public void SetViewInfo(ViewInfo info){
        // The info is kept even when no view exists yet and is applied when the view is created.
        viewInfo = info;

        // apply info to view
        ApplySettingsToView();
    }

    public void SetVisibility(boolean on){
        visible = on;

        // apply state to view
        ApplySettingsToView();
    }
}
