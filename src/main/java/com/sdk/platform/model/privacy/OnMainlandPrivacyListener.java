/*
 * Adds two link callbacks to the base privacy listener, each receiving the dialog that raised it.
 */
package com.sdk.platform.model.privacy;

public interface OnMainlandPrivacyListener extends OnOverseaPrivacyListener {

    void onPrivacyChildren(PrivacyMainlandDialog dialog);

    void onSharedList(PrivacyMainlandDialog dialog);

}
