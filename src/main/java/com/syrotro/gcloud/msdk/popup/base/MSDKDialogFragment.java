package com.syrotro.gcloud.msdk.popup.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The one window that every popup shows in. A popup shown while the window is open replaces its
 * content; the layout and background given before the window has its view are applied once it
 * has.
 */
public class MSDKDialogFragment extends DialogFragment {
    public static final int BG_IMAGE_RES = 1;
    public static final int BG_COLOR = 2;

    private static MSDKDialogFragment instance;

    private FrameLayout container;
    private IMSDKDialogLayout layout;
    private int backgroundType;
    private int backgroundValue;

    public static synchronized MSDKDialogFragment getInstance() {
        if (instance == null) {
            instance = new MSDKDialogFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        // Each popup answers through its own controls, so back and outside taps do not close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(getActivity());
        apply();
        return container;
    }

    @Override
    public void onDestroyView() {
        if (layout != null) {
            layout.removeFromParent();
        }
        container = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (layout != null) {
            layout.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (layout != null) {
            layout.onResume();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }

    public void loadLayout(IMSDKDialogLayout dialogLayout) {
        layout = dialogLayout;
        apply();
    }

    public void setBackgroundRes(int type, int value) {
        backgroundType = type;
        backgroundValue = value;
        apply();
    }

    private void apply() {
        if (container == null || layout == null) {
            return;
        }
        container.removeAllViews();
        layout.removeFromParent();
        container.addView(layout.getLayout(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (backgroundType == BG_IMAGE_RES) {
            container.setBackgroundResource(backgroundValue);
        } else if (backgroundType == BG_COLOR) {
            container.setBackgroundColor(backgroundValue);
        }
    }
}
