/*
 * Builds the rich-text popup view from named layout resources: an HTML body, confirm and cancel
 * buttons and a close image. Each control forwards its click to the callback set by
 * setRichTextCallback, and a click is ignored while that callback is null. All three controls
 * start hidden. setStyle chooses which ones appear from the window type and a button-style string.
 * The lifecycle hooks do nothing, and removeFromParent detaches the root view so it can be
 * reattached elsewhere.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyle;
import com.syrotro.gcloud.msdk.popup.style.ButtonStyleUtils;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

public class MSDKRichTextLayout implements IMSDKDialogLayout {
    private View contentView;
    private MSDKHtmlView htmlView;
    private Button confirmBt,cancelBt;
    private ImageView closeTv;
    private OnRichTextCallback richTextCallback;
    public MSDKRichTextLayout(Activity activity) {
        // Inflating with a null parent leaves the root unattached, so the dialog host decides
        // where it goes.
        this.contentView = activity.getLayoutInflater().inflate(ResUtils.getLayoutId(activity,"msdkpopup_dialog_richtext_layout"), null);
        htmlView = contentView.findViewById(ResUtils.getId(activity,"msdkpopup_richtext_dialog_html_view"));
        confirmBt = contentView.findViewById(ResUtils.getId(activity,"msdkpopup_richtext_dialog_confirm"));
        cancelBt = contentView.findViewById(ResUtils.getId(activity,"msdkpopup_richtext_dialog_cancel"));
        closeTv = contentView.findViewById(ResUtils.getId(activity,"msdkpopup_richtext_dialog_close"));

        // The listeners read the callback through this reference at click time, so a callback set
        // after construction still receives clicks.
        final MSDKRichTextLayout layout = this;
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.richTextCallback != null) {
                    layout.richTextCallback.onPositive();
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layout.richTextCallback != null) {
                    layout.richTextCallback.onNegative();
                }
            }
        });

        closeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (layout.richTextCallback != null) {
                    layout.richTextCallback.onClose();
                }
            }
        });


        // Nothing is shown until setStyle picks controls.
        resetButtonsVisibility();
    }

    private void resetButtonsVisibility() {
        confirmBt.setVisibility(View.GONE);
        cancelBt.setVisibility(View.GONE);
        closeTv.setVisibility(View.GONE);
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

    @Override
    public void removeFromParent() {
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.removeView(contentView);
            }
        }
    }

    public void setHTML(String html) {
        htmlView.setHTML(html);
    }

    public void setRichTextCallback(OnRichTextCallback callback) {
        this.richTextCallback = callback;
    }

    public void setStyle(MSDKPopupConfig.WindowType windowType,String buttonStyle) {

        // Hiding everything first means a second call never leaves the previous style's buttons
        // showing.
        resetButtonsVisibility();
        switch (windowType) {
            case CAN_SKIP:
                // A skippable window shows only the close image, and any button style is ignored.
                closeTv.setVisibility(View.VISIBLE);
                break;
            case NO_SKIP:
                // Only POSITIVE and NEGATIVE entries map to buttons, and a later entry of the same
                // type overwrites the text of an earlier one. For example, a style with one
                // POSITIVE entry shows only the confirm button, with that entry's text.
                for (ButtonStyle button : ButtonStyleUtils.getButtons(buttonStyle)) {
                    Button b;
                    switch (button.buttonType) {
                        case POSITIVE:
                           b = confirmBt;
                           break;
                        case NEGATIVE:
                            b = cancelBt;
                            break;
                        default:
                            b = null;
                    }
                    if (b != null) {
                        b.setText(button.text);
                        b.setVisibility(View.VISIBLE);
                    }
                }
            // NO_SKIP falls through to here, and the only effect is the break. Any other window
            // type leaves all controls hidden.
            default:
                break;
        }
    }
}
