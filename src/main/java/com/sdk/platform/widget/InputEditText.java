/*
 * Text field with one fixed look: 15sp black text, DisplayKit.dip2px(8) padding on all sides, a
 * hint from ResKit and a transparent rectangle outlined by a 1px grey stroke; setDrawable adds an
 * optional left icon.
 */
package com.sdk.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.sdk.platform.common.DisplayKit;
import com.sdk.platform.common.ResKit;

public class InputEditText extends EditText {

    public InputEditText(Context context) {
        this(context, null);
    }

    public InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextSize(15);
        final int unit = DisplayKit.dip2px(8);
        this.setPadding(unit, unit, unit, unit);
        this.setTextColor(Color.BLACK);
        this.setHint(ResKit.getRString("test"));
        this.setHintTextColor(Color.LTGRAY);
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(Color.TRANSPARENT);
        // Square corners and a transparent fill mean only the stroke outline is drawn.
        gd.setCornerRadius(0);
        gd.setStroke(1, 0xff979797);
        this.setBackground(gd);
    }

    public void setDrawable(String drawable) {
        int resId = ResKit.getDrawable(drawable);
        // The icon and its 5dp padding are applied only when ResKit returns something other than
        // -1; any other value is handed to getDrawable as it is.
        if (-1 != resId) {
            Drawable drawable2 = getContext().getResources().getDrawable(resId);
            // Replaces all four compound drawables, clearing any top, right or bottom ones set
            // earlier.
            this.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
            this.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_DIP,
                    5, getResources().getDisplayMetrics()));
        }
    }
}
