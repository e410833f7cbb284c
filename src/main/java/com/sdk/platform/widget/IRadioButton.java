/*
 * Radio button built the same way as ICheckBox: two ResKit drawables form a checked/unchecked icon
 * drawn left of the text in place of the standard circle.
 */
package com.sdk.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.sdk.platform.common.ResKit;

public class IRadioButton extends RadioButton {
    public IRadioButton(Context context) {
        this(context, null);
    }

    public IRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int radioNor = ResKit.getDrawable("ic_platform_radio_normal");
        int radioSel = ResKit.getDrawable("ic_platform_radio_selected");
        // A 0 id for either drawable leaves the view with its stock radio look, since nothing
        // below runs.
        if (radioNor != 0 && radioSel != 0) {
            Drawable radioNorm = getResources().getDrawable(radioNor);
            Drawable radioSelected = getResources().getDrawable(radioSel);

            StateListDrawable stateIcon = new StateListDrawable();
            stateIcon.addState(
                    new int[]{-android.R.attr.state_checked},
                    radioNorm);
            stateIcon.addState(new int[]{android.R.attr.state_checked}, radioSelected);
            this.setCompoundDrawablesWithIntrinsicBounds(stateIcon, null, null, null);
            // applyDimension returns a float that the cast truncates, so 5dp at density 1.5 gives
            // 7px rather than 7.5.
            this.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            // A null button drawable hides the default circle, leaving only the state icon.
            this.setButtonDrawable(null);
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
