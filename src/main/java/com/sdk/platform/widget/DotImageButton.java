package com.sdk.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageButton;

import com.sdk.platform.common.DisplayKit;

/**
 * Image button of the float ball menu: its type is the menu index, and it can show a red dot in
 * its top-left or top-right corner.
 */
public class DotImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type;
    private boolean dot;
    private boolean right;

    public DotImageButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        paint.setColor(Color.RED);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void showDot(boolean dot) {
        this.dot = dot;
        invalidate();
    }

    public void showRight(boolean right) {
        this.right = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dot) {
            int radius = DisplayKit.dip2px(4);
            canvas.drawCircle(right ? getWidth() - radius : radius, radius, radius, paint);
        }
    }
}
