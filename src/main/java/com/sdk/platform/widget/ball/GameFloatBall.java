/*
 * Builds a floating ball from a standalone logo button and two horizontal menu strips. The left
 * strip holds the home logo and then menu buttons 0 to 3; the right strip mirrors it. Each menu
 * button stores its index in menus as its type. A click closes the menu and passes that type to
 * the OnFloatListener, and the show methods use the same type to find a button in both strips. The
 * drag and shrink overrides scale, rotate, shift and dim the logo, and report changes through
 * onViewUpdate. getLeftView and getRightView must run before show or the shrink methods, because
 * they create the layouts those methods walk.
 */
package com.sdk.platform.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sdk.platform.common.ResKit;
import com.sdk.platform.widget.DotImageButton;

public class GameFloatBall extends BaseFloatBall {

    private final OnFloatListener floatListener;
    private LinearLayout leftLayout, rightLayout;
    private DotImageButton baseButton;
    /**
     * Drawable names in the order of the type codes: 0 placard, 1 survey, 2 cdkey, 3 customer. The
     * click switch and the show methods hard-code these indices, so reordering the array would put
     * one action's icon on another action's button.
     */
    public static final String[] menus = new String[]{"ic_platform_float_placard", "ic_platform_float_survey", "ic_platform_float_cdkey", "ic_platform_float_customer"};

    protected GameFloatBall(Context context, OnFloatListener floatListener) {
        super(context);
        this.floatListener = floatListener;
    }

    /**
     * Indexes menus directly, so menu must be 0 to 3 or the array access throws.
     */
    private DotImageButton createButton(int menu) {
        DotImageButton imageButton = new DotImageButton(getContext());
        imageButton.setImageResource(ResKit.getDrawable(menus[menu]));
        imageButton.setType(menu);
        imageButton.setPadding(5, 0, 5, 0);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The menu is closed before the listener is told, so the action starts with the
                // strips already collapsing.
                closeMenu();
                if (v instanceof DotImageButton) {
                    DotImageButton imageButton = (DotImageButton) v;
                    // A type outside 0 to 3 matches no case, and the click does nothing after
                    // closing the menu.
                    switch (imageButton.getType()) {
                        case 0:
                            floatListener.onPlacard();
                            break;
                        case 1:
                            floatListener.onSurvey();
                            break;
                        case 2:
                            floatListener.onCdKey();
                            break;
                        case 3:
                            floatListener.onCustomer();
                            break;
                    }
                }
            }
        });
        return imageButton;
    }

    /**
     * Affects only the collapsed logo; it is a no-op until getLogoView has created baseButton.
     */
    public void dot(boolean dot) {
        if (baseButton != null) {
            baseButton.showDot(dot);
        }
    }

    /**
     * Each strip holds its own copy of every menu button, so both are searched, and each loop
     * stops at the first child whose type matches. Both layouts must already exist, or
     * getChildCount throws a NullPointerException.
     */
    private void show(int type, boolean show, boolean dot) {
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            View child = leftLayout.getChildAt(i);
            if (child instanceof DotImageButton) {
                DotImageButton imageButton = (DotImageButton) child;
                if (type == imageButton.getType()) {
                    imageButton.setVisibility(show ? View.VISIBLE : View.GONE);
                    imageButton.showDot(dot);
                    break;
                }
            }
        }
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            if (child instanceof DotImageButton) {
                DotImageButton imageButton = (DotImageButton) child;
                if (type == imageButton.getType()) {
                    imageButton.setVisibility(show ? View.VISIBLE : View.GONE);
                    imageButton.showDot(dot);
                    break;
                }
            }
        }
    }

    /**
     * Only the logo gets the touch listener, so drags start on it while the menu buttons receive
     * clicks.
     */
    @Override protected View getLeftView(LayoutInflater inflater, View.OnTouchListener touchListener) {
        leftLayout = new LinearLayout(inflater.getContext());
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER);
        DotImageButton logoButton = new DotImageButton(inflater.getContext());
        logoButton.setImageResource(ResKit.getDrawable("ic_platform_float_home"));
        leftLayout.addView(logoButton);
        for (int i = 0; i < menus.length; i++) {
            leftLayout.addView(createButton(i));
        }
        logoButton.setOnTouchListener(touchListener);
        return leftLayout;
    }

    /**
     * Adds buttons from 3 down to 0, then the logo, so button 0 sits next to the logo, as it does
     * in the left strip.
     */
    @Override protected View getRightView(LayoutInflater inflater, View.OnTouchListener touchListener) {
        rightLayout = new LinearLayout(inflater.getContext());
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER);
        DotImageButton logoButton = new DotImageButton(inflater.getContext());
        logoButton.setImageResource(ResKit.getDrawable("ic_platform_float_home"));
        for (int i = menus.length - 1; i >= 0; i--) {
            rightLayout.addView(createButton(i));
        }
        rightLayout.addView(logoButton);
        logoButton.setOnTouchListener(touchListener);
        return rightLayout;
    }

    /**
     * Kept in baseButton so dot and the shrink methods can reach it. Its padding is zero, while
     * menu buttons get 5 px on each side.
     */
    @Override protected View getLogoView(LayoutInflater inflater) {
        baseButton = new DotImageButton(inflater.getContext());
        baseButton.setImageResource(ResKit.getDrawable("ic_platform_float_home"));
        baseButton.setPadding(0, 0, 0, 0);
        return baseButton;
    }

    /**
     * sW is unused; any running animation, translation and scale are cleared.
     */
    @Override protected void resetLogoViewSize(int sW, View logoView) {
        logoView.clearAnimation();
        logoView.setTranslationX(0);
        logoView.setScaleX(1);
        logoView.setScaleY(1.f);
    }

    @Override protected void draggingLogoViewOffset(View logoView, boolean toLeft, boolean isFlinging, float progress) {
        // Shrinks only while moving left with positive progress: progress 0.25 gives a scale of
        // 0.75. Every other case resets translation and scale.
        if (toLeft && progress > 0) {
            logoView.setScaleX(1.f - progress);
            logoView.setScaleY(1.f - progress);
        } else {
            logoView.setTranslationX(0);
            logoView.setScaleX(1);
            logoView.setScaleY(1);
        }
        // Rotation follows progress in every branch: 0.25 gives 90 degrees, and 1 gives a full
        // turn.
        logoView.setRotation(progress * 360);
    }

    /**
     * Hides half the logo past the left edge (width 100 gives a translation of -50), dims it to
     * 0.7, and sets showRight(true) on the logo and every left-strip button. Unlike the right-hand
     * version, it then calls onViewUpdate.
     */
    @Override public void shrinkLeftLogoView(View logoView) {
        logoView.setTranslationX(-logoView.getWidth() / 2.f);
        baseButton.showRight(true);
        logoView.setAlpha(0.7f);
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            View child = leftLayout.getChildAt(i);
            if (child instanceof DotImageButton) {
                DotImageButton imageButton = (DotImageButton) child;
                imageButton.showRight(true);
            }
        }
        floatListener.onViewUpdate(this);
    }

    /**
     * Mirror of shrinkLeftLogoView with a positive shift and showRight(false); it does not notify
     * the listener.
     */
    @Override public void shrinkRightLogoView(View logoView) {
        logoView.setTranslationX(logoView.getWidth() / 2.f);
        baseButton.showRight(false);
        logoView.setAlpha(0.7f);
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            View child = rightLayout.getChildAt(i);
            if (child instanceof DotImageButton) {
                DotImageButton imageButton = (DotImageButton) child;
                imageButton.showRight(false);
            }
        }
    }

    @Override public void leftViewOpened(View logoView) {
        floatListener.onViewUpdate(this);
    }

    @Override public void rightViewOpened(View logoView) {
        floatListener.onViewUpdate(this);
    }

    @Override public void leftOrRightViewClosed(View logoView) {
        // Undoes the 0.7 alpha set by the shrink methods.
        logoView.setAlpha(1.f);
    }

    @Override protected void onDestroy() {
        // Dismisses only when both conditions hold; otherwise destruction does nothing here.
        if (isApplicationDialog() && getContext() instanceof Activity) {
            dismiss();
        }
    }

    /**
     * The type codes 0 to 3 here and below match the menus indices.
     */
    public void showPlacard(boolean show, boolean dot) {
        show(0, show, dot);
    }

    public void showSurvey(boolean show, boolean dot) {
        show(1, show, dot);
    }

    public void showCdKey(boolean show, boolean dot) {
        show(2, show, dot);
    }

    public void showCustomer(boolean show, boolean dot) {
        show(3, show, dot);
    }

}
