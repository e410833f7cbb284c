/*
 * Builds the policy dialog's view from a layout resource looked up by name, holding an HTML view
 * and confirm and cancel buttons. Both buttons start hidden, and setButtonStyle shows and labels
 * them from a button description. Clicks are forwarded to whatever OnPolicyCallback is set at
 * click time. The pause, resume and destroy hooks required by the dialog layout interface do
 * nothing here.
 */
package com.syrotro.gcloud.msdk.popup.policy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKHtmlView;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyle;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyleUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

public class MSDKPolicyLayout implements IMSDKDialogLayout {
    private View contentView;
    private Button confirmBt;
    private Button cancelBt;
    private MSDKHtmlView htmlView;
    private OnPolicyCallback policyCallback;

    public MSDKPolicyLayout(final Activity activity) {
        final MSDKPolicyLayout layout = this;
        // The view is inflated with a null parent, so it stays detached until a dialog adds it.
        contentView = activity.getLayoutInflater().inflate(ResUtils.getLayoutId(activity, "msdkpopup_dialog_policy_layout"), null);
        htmlView = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_html_view"));
        confirmBt = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_confirm"));
        cancelBt = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_cancel"));
        // The listeners read policyCallback at click time, so setPolicyCallback may be called
        // after construction; a click with no callback set does nothing.
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.policyCallback != null) {
                    layout.policyCallback.onConfirm();
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.policyCallback != null) {
                    layout.policyCallback.onCancel();
                }
            }
        });
        // Buttons stay hidden until setButtonStyle names them.
        resetButtonsVisibility();
    }

    /**
     * 重置按钮状态为不显示
     */
    private void resetButtonsVisibility() {
        confirmBt.setVisibility(View.GONE);
        cancelBt.setVisibility(View.GONE);
    }

    @Override
    public void removeFromParent() {
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            // Detaching lets the same view be added to another parent, since Android refuses to
            // add a view that already has one.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentView);
            }
        }
    }

    @Override
    public View getLayout() {
        return contentView;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public void setHTML(String htmlText) {
        htmlView.setHTML(htmlText);
    }

    public void setButtonStyle(String buttons) {
        // Hiding both buttons first means one absent from the new description disappears even if
        // an earlier call showed it.
        resetButtonsVisibility();
        // If the description holds two POSITIVE entries, the later text wins; types other than
        // POSITIVE and NEGATIVE are ignored.
        for (ButtonStyle buttonStyle : ButtonStyleUtils.getButtons(buttons)) {
            switch (buttonStyle.buttonType) {
                case POSITIVE:
                    confirmBt.setText(buttonStyle.text);
                    confirmBt.setVisibility(View.VISIBLE);
                    break;
                case NEGATIVE:
                    cancelBt.setText(buttonStyle.text);
                    cancelBt.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setPolicyCallback(OnPolicyCallback policyCallback) {
        this.policyCallback = policyCallback;
    }
}
