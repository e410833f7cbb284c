/*
 * Splits the popup callback's single onComplete into two methods: ACTION_CANCEL goes to onCancel,
 * and every other action code goes to onConfirm, with the results string ignored.
 */
package com.syrotro.gcloud.msdk.core.policy;

import com.syrotro.gcloud.msdk.core.popup.MSDKPopupCallbackProxy;

public abstract class MSDKPolicyPopupCallbackProxy extends MSDKPopupCallbackProxy {

    public abstract void onConfirm();

    public abstract void onCancel();

    @Override
    public void onComplete(int action, String results) {
        if (action == MSDKPopupCallbackProxy.ACTION_CANCEL) {
            onCancel();
        } else {
            onConfirm();
        }
    }
}
