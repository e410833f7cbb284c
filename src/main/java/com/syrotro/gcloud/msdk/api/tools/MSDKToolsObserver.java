package com.syrotro.gcloud.msdk.api.tools;

/**
 * Handed to the native core through MSDKTools.setToolsObserver; the core calls it.
 */
public interface MSDKToolsObserver {
}
