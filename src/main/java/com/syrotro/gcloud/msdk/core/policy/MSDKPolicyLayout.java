/*
 * Builds a policy panel by inflating a named layout into this RelativeLayout, wiring its text view
 * and its reject and confirm buttons, and forwarding each button click to one listener. Callers
 * set the text as plain or HTML content, change visibility and set the listener. onDestroy drops
 * the references, so later content and visibility calls do nothing and clicks are ignored.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MSDKPolicyLayout extends RelativeLayout {

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }

    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {
        // The cast throws ClassCastException unless the view is built with an Activity context.
        mContext = (Activity) context;
        // Kept as a local because inside the anonymous listeners below, this refers to the
        // listener, not the layout.
        MSDKPolicyLayout layout = this;
        int layoutId = MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");
        // With a non-null root, inflate attaches the inflated views to this layout and returns the
        // root, so mPolicyLayout is this view itself.
        mPolicyLayout = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, this);
        int policyContentId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_tv");
        mPolicyContentTV = mPolicyLayout.findViewById(policyContentId);
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod makes the TextView clickable, so this call must come after it to leave
        // the view not clickable.
        mPolicyContentTV.setClickable(false);
        int policyRejectId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn");
        mPolicyRejectBtn = mPolicyLayout.findViewById(policyRejectId);
        // Written as View.OnClickListener because the nested OnClickListener interface below
        // shadows that name inside this class.
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set later, or cleared by
                // onDestroy, takes effect without registering again.
                if (null != layout.mListener) {
                    MSDKPolicyLog.d("PolicyLayout - Reject Button Click");
                    layout.mListener.onRejectBtnClick();
                }
            }
        });
        int policyConfirmId = MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn");
        mPolicyConfirmBtn = mPolicyLayout.findViewById(policyConfirmId);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != layout.mListener) {
                    MSDKPolicyLog.d("PolicyLayout - Confirm Button Click");
                    layout.mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

    public void setLayoutVisibility(int visibility) {
        if (null != mPolicyLayout) {
            mPolicyLayout.setVisibility(visibility);
        }
    }

    /**
     * Overloads View.setOnClickListener by parameter type; only one listener is held, so a second
     * call replaces the first.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPolicyContent(CharSequence content) {
        if (null != mPolicyContentTV) {
            mPolicyContentTV.setText(content);
        }
    }

    public void setPolicyContentWithHtml(String content) {
        // Compact mode separates block-level elements with single line breaks.
        int flags = Html.FROM_HTML_MODE_COMPACT;
        setPolicyContent(Html.fromHtml(content, flags));
    }

    public interface OnClickListener {

        public void onRejectBtnClick();

        public void onConfirmBtnClick();


    }

    private Activity mContext;
    private OnClickListener mListener;

    private RelativeLayout mPolicyLayout;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;

}
