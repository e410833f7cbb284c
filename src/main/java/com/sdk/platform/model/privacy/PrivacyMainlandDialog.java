/*
 * Shows a privacy notice from a layout and turns four fixed character ranges of its message into
 * orange, non-underlined links that report to an OnMainlandPrivacyListener. It opens in an
 * informational mode with only an OK button, which dismisses it. Calling setPrivacyAgreeListener
 * switches it to a consent mode with confirm and cancel buttons and a warning text. From then on,
 * back presses are ignored.
 */
package com.sdk.platform.model.privacy;

import android.app.Activity;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sdk.platform.R;
import com.sdk.platform.model.ui.BaseDialog;

public class PrivacyMainlandDialog extends BaseDialog {

    /**
     * Shown only in informational mode. Its visibility is how onBackPressed tells which mode is
     * active.
     */
    private final View okButton;
    private final View buttonLayout;
    private final View warnTextView;

    public PrivacyMainlandDialog(Activity activity, OnMainlandPrivacyListener listener) {
        super(activity);
        setContentView(R.layout.platform_dialog_privacy_mainland);
        okButton = findViewById(R.id.ok_button);
        buttonLayout = findViewById(R.id.layout_button);
        warnTextView = findViewById(R.id.text_msg_warn);
        TextView textView = findViewById(R.id.text_msg);
        // Break strategy 2 is TextView's balanced strategy. It is applied only when SDK_INT is at
        // least Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.setBreakStrategy(2);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        CharSequence text = textView.getText();
        // LinkMovementMethod routes taps to the ClickableSpans added below. A zero highlight color
        // keeps a tapped link from being shaded.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
        // Fixed character ranges in the layout text that link to each document
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // Each span covers start to start+count, end exclusive; here that is 42 to 48. The layout
        // text must have at least 78 characters (65+13) or setSpan throws, and rewording the text
        // shifts which words link.
        span(stringBuilder, 42, 6, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTermsOfUse(PrivacyMainlandDialog.this);
            }
        });
        span(stringBuilder, 49, 6, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPrivacyPolicy(PrivacyMainlandDialog.this);
            }
        });
        span(stringBuilder, 56, 8, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrivacyChildren(PrivacyMainlandDialog.this);
            }
        });
        span(stringBuilder, 65, 13, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSharedList(PrivacyMainlandDialog.this);
            }
        });
        textView.setText(stringBuilder);

        // Informational mode by default: the consent widgets are hidden and OK is shown.
        buttonLayout.setVisibility(View.GONE);
        warnTextView.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // OK is hidden only by setPrivacyAgreeListener. In consent mode, back therefore does
        // nothing and the user must confirm or cancel.
        if (okButton.getVisibility() == View.GONE) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Adds a clickable span that forwards taps to clickListener and draws without an underline,
     * plus an orange color span over the same range.
     */
    private void span(SpannableStringBuilder stringBuilder, int start, int count,
                      final View.OnClickListener clickListener) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                clickListener.onClick(widget);
            }
        };
        stringBuilder.setSpan(clickableSpan, start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.platform_color_orange)),
                start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Switches to consent mode. It can be called any time after construction, and each call
     * replaces the earlier confirm and cancel handlers.
     */
    public void setPrivacyAgreeListener(final OnPrivacyAgreeListener privacyAgreeListener) {
        okButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        warnTextView.setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                privacyAgreeListener.onAgree();
                dismiss();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyAgreeListener.onDisagree();
                dismiss();
            }
        });
    }
}
