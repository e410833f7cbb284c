package com.sdk.platform.widget.ball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the floating menu ball: the subclass builds the logo and the left and right menu rows,
 * and reacts to dragging, shrinking and opening. Nothing in the SDK creates a float ball, so
 * this base only holds its context and shows no window.
 */
public abstract class BaseFloatBall {
    private final Context context;

    public BaseFloatBall(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    //本基类不显示窗口：没有要关闭的菜单，也不挂在应用级窗口上
    public void closeMenu() {
    }

    public boolean isApplicationDialog() {
        return false;
    }

    public void dismiss() {
    }

    protected abstract View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener);

    protected abstract View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener);

    protected abstract View getLogoView(LayoutInflater inflater);

    protected abstract void resetLogoViewSize(int sW, View logoView);

    protected abstract void draggingLogoViewOffset(View logoView, boolean toLeft, boolean isFlinging, float progress);

    public abstract void shrinkLeftLogoView(View logoView);

    public abstract void shrinkRightLogoView(View logoView);

    public abstract void leftViewOpened(View logoView);

    public abstract void rightViewOpened(View logoView);

    public abstract void leftOrRightViewClosed(View logoView);

    protected abstract void onDestroy();
}
