package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The permission screen: the permission text and a confirm button that asks for the permissions.
 * Its layout, msdk_permission_layout, is inflated into this view.
 */
public class MSDKPermissionLayout extends RelativeLayout {

    public interface OnClickListener {
        void onConfirmBtnClick();
    }

    private OnClickListener mListener;
    private TextView mPermissionContentTV;
    private Button mPermissionConfirmBtn;

    public MSDKPermissionLayout(Context context) {
        this(context, null);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(MSDKPolicyResourceUtil.getLayoutId(context, layoutName()), this);
        mPermissionContentTV = findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_content_tv"));
        mPermissionConfirmBtn = findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_confirm_btn"));
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    MSDKPolicyLog.d("PermissionLayout - Confirm Button Click");
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    String layoutName() {
        return "msdk_permission_layout";
    }

    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setLayoutVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void setPermissionContentWithHtml(String content) {
        mPermissionContentTV.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
    }

    public void enableConfirmButton(boolean enable) {
        mPermissionConfirmBtn.setEnabled(enable);
    }

    /**
     * After this, clicks are ignored.
     */
    public void onDestroy() {
        mListener = null;
    }
}
