/*
 * Base for flat text buttons whose fill colour comes from the subclass: the constructor asks
 * color() for it and builds a state-dependent background, a theme ripple foreground, white 15sp
 * text and zero vertical padding.
 */
package com.sdk.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public abstract class AbsButton extends Button {

    protected static final int[] STATE_NORMAL = {-android.R.attr.state_pressed};
    protected static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    protected static final int[] STATE_DISABLE = {-android.R.attr.state_enabled};

    public AbsButton(Context context) {
        this(context, null);
    }

    public AbsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        int[] attributes = new int[]{
                android.R.attr.selectableItemBackground
        };
        TypedArray ta = getContext().obtainStyledAttributes(attributes);
        Drawable drawableFromTheme = ta.getDrawable(0);
        ta.recycle();
        this.setForeground(drawableFromTheme);
        StateListDrawable listDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the disabled entry must stay
        // first; otherwise a disabled, unpressed button would match STATE_NORMAL and show the
        // subclass colour instead of grey.
        listDrawable.addState(STATE_DISABLE, new ColorDrawable(Color.GRAY));
        listDrawable.addState(STATE_NORMAL, new ColorDrawable(color()));
        // The pressed state draws a 0x11 black overlay on top of the button color.
        listDrawable.addState(STATE_PRESSED, new LayerDrawable(new Drawable[]{
                new ColorDrawable(color()), new ColorDrawable(0x11000000)}));
        this.setBackground(listDrawable);
        this.setTextColor(Color.WHITE);
        this.setTextSize(15);
        // Clearing the animator drops the default press elevation change, so only the background
        // and ripple react to touch.
        this.setStateListAnimator(null);
        this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
    }

    /**
     * Called from the AbsButton constructor, before subclass instance fields are set, so
     * implementations should return a constant.
     */
    abstract protected int color();
}
