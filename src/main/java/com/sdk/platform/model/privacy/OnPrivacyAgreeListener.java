/*
 * Receives the choice made with PrivacyMainlandDialog's confirm or cancel button.
 */
package com.sdk.platform.model.privacy;

public interface OnPrivacyAgreeListener {

    void onAgree();

    void onDisagree();
}
