/*
 * Concrete AbsButton that supplies COLOR as its fill and replaces the white text with black.
 */
package com.sdk.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class GreyButton extends AbsButton {

    private static final int COLOR = 0x11111111;

    public GreyButton(Context context) {
        super(context);
        // Runs after the AbsButton constructor has set white text, so black is the colour that
        // stays.
        this.setTextColor(Color.BLACK);
    }

    public GreyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextColor(Color.BLACK);
    }

    @Override
    protected int color() {
        return COLOR;
    }
}
