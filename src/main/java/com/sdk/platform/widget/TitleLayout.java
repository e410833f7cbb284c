/*
 * Vertical layout that builds a dialog-style header: a 44dp-high row holding a back button, a
 * weighted marquee title and a close button, followed by a 1px grey divider. Both buttons start
 * INVISIBLE and appear only when a listener is set through setBackListener or setCloseListener.
 * Content goes below the divider, either through scrollView(), which appends a weighted
 * ScrollView, or through views added with the static params helpers.
 */
package com.sdk.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sdk.platform.common.DisplayKit;

public class TitleLayout extends LinearLayout {

    private static final int[] STATE_NORMAL = {-android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = {android.R.attr.state_pressed};

    private final ImageButton backButton;
    private final ImageButton closeButton;
    private final TextView textView;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        LinearLayout title = new LinearLayout(getContext());
        // Row height comes from dpToPx, a fixed 44dp; at density 3.0 that is 132px, the same value
        // used for each button's width and height.
        title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(getContext())));
        title.setOrientation(HORIZONTAL);
        // Back
        this.backButton = imageButton("ic_platform_back");
        // INVISIBLE rather than GONE keeps the 44dp slot, so the title stays centred between two
        // equal-width buttons.
        this.backButton.setVisibility(INVISIBLE);
        title.addView(this.backButton);
        // Title
        this.textView = new TextView(context);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Zero width plus weight 1 lets the title take all the space left after the two
        // fixed-width buttons.
        lp.weight = 1;
        this.textView.setLayoutParams(lp);
        this.textView.setText(android.R.string.dialog_alert_title);
        this.textView.setTextColor(Color.BLACK);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        this.textView.setSingleLine();
        this.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Marquee scrolling only runs while the TextView is focused or selected, so it is made
        // focusable and taps request focus; a repeat limit of -1 scrolls without end.
        this.textView.setFocusable(true);
        this.textView.setFocusableInTouchMode(true);
        this.textView.setMarqueeRepeatLimit(-1);
        this.textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleLayout.this.textView.requestFocus();
            }
        });
        title.addView(this.textView);
        // Close
        this.closeButton = imageButton("ic_platform_close");
        title.addView(this.closeButton);
        this.closeButton.setVisibility(INVISIBLE);
        this.addView(title);
        // Divider
        final View dividerView = new View(getContext());
        dividerView.setBackgroundColor(Color.LTGRAY);
        dividerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        this.addView(dividerView);
    }

    public void setButtonPadding(int left, int right) {
        // Changes only outer margins, left on the back button and right on the close button; the
        // instanceof checks pass because imageButton gives both buttons LinearLayout params.
        final ViewGroup.LayoutParams lp = backButton.getLayoutParams();
        if (lp instanceof LayoutParams) {
            final LayoutParams params = (LayoutParams) lp;
            params.leftMargin = left;
            this.backButton.setLayoutParams(params);
        }
        final ViewGroup.LayoutParams lp2 = closeButton.getLayoutParams();
        if (lp2 instanceof LayoutParams) {
            final LayoutParams params = (LayoutParams) lp2;
            params.rightMargin = right;
            this.closeButton.setLayoutParams(params);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public ScrollView scrollView() {
        // Each call appends a new ScrollView after whatever is already there; height 0 with weight
        // 1 makes it fill the vertical space the header and divider leave.
        final ScrollView view = new ScrollView(getContext());
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        view.setLayoutParams(lp);
        this.addView(view);
        return view;
    }

    public void setTitle(String title) {
        this.textView.setText(title);
    }

    public void setBackListener(OnClickListener listener) {
        // This is the only place the back button becomes visible, since the constructor hides it.
        this.backButton.setVisibility(VISIBLE);
        this.backButton.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        this.closeButton.setOnClickListener(listener);
        this.closeButton.setVisibility(VISIBLE);
    }

    private ImageButton imageButton(String res) {
        final ImageButton button = new ImageButton(getContext());
        button.setLayoutParams(new LayoutParams(dpToPx(getContext()), dpToPx(getContext())));

        // getIdentifier returns 0 when the resource is not found
        int resId = getResources().getIdentifier(res, "drawable", getContext().getPackageName());
        if (0 != resId) {
            button.setImageResource(resId);
        } else {
            button.setImageResource(android.R.drawable.ic_dialog_alert);
        }
        // The borderless ripple from the theme is the foreground, drawn over the icon, while the
        // state list below tints the background light grey only while pressed.
        int[] attributes = new int[]{
                android.R.attr.selectableItemBackgroundBorderless
        };
        TypedArray ta = getContext().obtainStyledAttributes(attributes);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        button.setForeground(drawableFromTheme);
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(STATE_NORMAL, new ColorDrawable(Color.TRANSPARENT));
        listDrawable.addState(STATE_SELECTED, new ColorDrawable(0xffeeeeee));
        button.setStateListAnimator(null);
        button.setBackground(listDrawable);
        return button;
    }

    /**
     * Always converts 44dp, whatever context is passed; the result is truncated to an int.
     */
    private static int dpToPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                44, context.getResources().getDisplayMetrics());
    }

    /**
     * Full-width params whose height is the argument passed through DisplayKit.dip2px, meant for
     * children of this vertical layout.
     */
    public static LayoutParams fullWidthParams(int height) {
        return new LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayKit.dip2px(height));
    }

    /**
     * Zero height plus the given weight, so siblings share leftover vertical space in proportion;
     * weights 1 and 2 split it one third to two thirds.
     */
    public static LayoutParams fullHeightParams(int weight) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = weight;
        return params;
    }
}
