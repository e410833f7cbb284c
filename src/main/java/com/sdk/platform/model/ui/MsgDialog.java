/*
 * Builds a message dialog in code. A TitleLayout holds a scrolling message and a row with optional
 * cancel and confirm buttons. The layout's height is capped at 300dp, and the weighted scroll view
 * absorbs any overflow so the button row stays visible. Chained setters fill in the message and
 * reveal a button once it has a label and click listener; otherwise the buttons stay hidden.
 */
package com.sdk.platform.model.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sdk.platform.R;
import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.widget.TitleLayout;

public class MsgDialog extends BaseDialog {

    private final int maxHeight = DisplayKit.dip2px(300);
    /**
     * Replaces the parent's height spec with AT_MOST maxHeight, so the content grows with the text
     * up to 300dp.
     */
    private final TitleLayout titleLayout = new TitleLayout(getContext()) {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
        }
    };
    private final TextView textView;
    private final Button confirmButton;
    private final Button cancelButton;

    public MsgDialog(Activity activity) {
        super(activity);

        titleLayout.setTitle(ResKit.getRString("platform_information"));
        setContentView(titleLayout);

        final int dp10 = DisplayKit.dip2px(10);
        final int dp20 = DisplayKit.dip2px(20);

        ScrollView scrollView = new ScrollView(getContext());
        // Zero height with weight 1 gives the scroll view only the space left after the title and
        // button row. Long messages then scroll instead of pushing the buttons off.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        scrollViewParams.weight = 1;
        scrollView.setLayoutParams(scrollViewParams);

        textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        textView.setPadding(dp20, dp20, dp20, dp20);
        scrollView.addView(textView);
        titleLayout.addView(scrollView);

        LinearLayout viewGroup = new LinearLayout(getContext());
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        viewGroup.setGravity(Gravity.NO_GRAVITY);
        viewGroup.setPadding(dp10, 0, dp10, dp10);
        titleLayout.addView(viewGroup);

        // Both buttons share these params: weight 1 each with 10dp side margins. Two visible
        // buttons split the row evenly, and one alone fills it.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(0, DisplayKit.dip2px(40));
        layoutParams.leftMargin = dp10;
        layoutParams.rightMargin = dp10;
        layoutParams.weight = 1;

        confirmButton = new Button(getContext());
        confirmButton.setBackgroundResource(R.drawable.platform_selector_btn_confirm);
        confirmButton.setLayoutParams(layoutParams);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setPadding(0, 0, 0, 0);
        confirmButton.setTextSize(16);
        confirmButton.setTextColor(Color.WHITE);
        // Hidden until setOk is called.
        confirmButton.setVisibility(View.GONE);
        // Removing the state list animator drops the default press elevation animation.
        confirmButton.setStateListAnimator(null);

        cancelButton = new Button(getContext());
        cancelButton.setBackgroundResource(R.drawable.platform_selector_btn_cancel);
        cancelButton.setLayoutParams(layoutParams);
        cancelButton.setPadding(0, 0, 0, 0);
        cancelButton.setTextSize(16);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setStateListAnimator(null);

        // Cancel is added first, so it sits to the left of confirm.
        viewGroup.addView(cancelButton);
        viewGroup.addView(confirmButton);

    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    @Override
    public void onBackPressed() {
        // Delegates to BaseDialog, which dismisses only while the dialog is cancelable.
        super.onBackPressed();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Only a String title can be forwarded; any other CharSequence kind fails this cast.
        titleLayout.setTitle((String) title);
    }

    /**
     * Replaces the default 20dp padding around the message.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    public MsgDialog setClose(View.OnClickListener listener) {
        titleLayout.setCloseListener(listener);
        return this;
    }

    public MsgDialog setMsg(int msgId) {
        return setMsg(msgId, -1);
    }

    public MsgDialog setMsg(int msgId, int gravity) {
        textView.setText(msgId);
        // Gravity -1 means automatic: 20 or more characters are start-aligned and anything shorter
        // is centered. A 19-character message stays centered.
        if (-1 == gravity) {
            textView.setGravity(textView.length() >= 20 ? Gravity.START : Gravity.CENTER);
        } else {
            textView.setGravity(gravity);
        }
        return this;
    }

    public MsgDialog setMsg(String msg) {
        return setMsg(msg, -1);
    }

    public MsgDialog setMsg(String msg, int gravity) {
        textView.setText(msg);
        // Same automatic gravity rule as the resource-id overload.
        if (-1 == gravity) {
            textView.setGravity(textView.length() >= 20 ? Gravity.START : Gravity.CENTER);
        } else {
            textView.setGravity(gravity);
        }
        return this;
    }

    /**
     * Only shows, labels and wires the button. The listener must dismiss the dialog itself if that
     * is wanted.
     */
    public MsgDialog setOk(int id, View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(id);
        confirmButton.setOnClickListener(listener);
        return this;
    }

    public MsgDialog setOk(String name, View.OnClickListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(name);
        confirmButton.setOnClickListener(listener);
        return this;
    }

    public MsgDialog setCancel(int id, View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(id);
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public MsgDialog setCancel(String name, View.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(name);
        cancelButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Hides a cancel button shown earlier; confirm then fills the row alone.
     */
    public MsgDialog hideCancel() {
        cancelButton.setVisibility(View.GONE);
        return this;
    }

}
