/*
 * Callbacks from PrivacyMainlandDialog when its terms or policy link is tapped.
 */
package com.sdk.platform.model.privacy;

public interface OnOverseaPrivacyListener {

    void onPrivacyPolicy(PrivacyMainlandDialog dialog);

    void onTermsOfUse(PrivacyMainlandDialog dialog);

}
