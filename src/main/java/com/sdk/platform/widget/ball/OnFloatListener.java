/*
 * Callbacks for the four menu actions and for ball view changes.
 */
package com.sdk.platform.widget.ball;

public interface OnFloatListener {

    void onPlacard();

    void onSurvey();

    void onCdKey();

    void onCustomer();

    void onViewUpdate(GameFloatBall gameFloatBall);
}
