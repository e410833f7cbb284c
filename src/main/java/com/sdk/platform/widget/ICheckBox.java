/*
 * Check box that swaps its built-in box for two named drawables looked up through ResKit, shown
 * left of the text and switched by the checked state.
 */
package com.sdk.platform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.sdk.platform.common.ResKit;

public class ICheckBox extends CheckBox {

    public ICheckBox(Context context) {
        this(context, null);
    }

    public ICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        int radioNor = ResKit.getDrawable("ic_platform_radio_normal");
        int radioSel = ResKit.getDrawable("ic_platform_radio_selected");
        // Both ids must be nonzero; if either is 0 the whole block is skipped and the platform
        // check mark and background stay.
        if (radioNor != 0 && radioSel != 0) {
            Drawable radioNorm = getResources().getDrawable(radioNor);
            Drawable radioSelected = getResources().getDrawable(radioSel);

            StateListDrawable stateIcon = new StateListDrawable();
            stateIcon.addState(
                    new int[]{-android.R.attr.state_checked},
                    radioNorm);
            stateIcon.addState(new int[]{android.R.attr.state_checked}, radioSelected);
            this.setCompoundDrawablesWithIntrinsicBounds(stateIcon, null, null, null);
            this.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            // Removing the button drawable keeps the default mark from showing beside the compound
            // icon; the 5dp gap above becomes 10px at density 2.0.
            this.setButtonDrawable(null);
            this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }
}
