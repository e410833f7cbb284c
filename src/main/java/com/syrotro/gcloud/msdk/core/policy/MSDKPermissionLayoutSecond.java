package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The screen shown when a permission was denied: the permission text, and buttons to ask again,
 * to open the app's settings or to quit. Its layout is msdk_permission_layout_second.
 */
public class MSDKPermissionLayoutSecond extends MSDKPermissionLayout {

    public interface OnClickListener extends MSDKPermissionLayout.OnClickListener {
        void onQuitBtnClick();

        void onSettingBtnClick();
    }

    private OnClickListener mListener;

    public MSDKPermissionLayoutSecond(Context context) {
        this(context, null);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_quit_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onQuitBtnClick();
                }
            }
        });
        findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_setting_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSettingBtnClick();
                }
            }
        });
    }

    @Override
    String layoutName() {
        return "msdk_permission_layout_second";
    }

    void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        mListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
