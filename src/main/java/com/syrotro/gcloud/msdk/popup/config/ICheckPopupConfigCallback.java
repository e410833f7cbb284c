package com.syrotro.gcloud.msdk.popup.config;

import java.util.ArrayList;

/**
 * The result of MSDKPopupConfigSet.checkLegality: the configs whose content failed, or null when
 * the set itself is not initialised.
 */
public interface ICheckPopupConfigCallback {
    void onFail(ArrayList<MSDKPopupConfig> configs);

    void onSucc();
}
