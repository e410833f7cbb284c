package com.syrotro.gcloud.msdk.pelronix.core.tools;

public class JSMessageDefine {

    /**
     * The activity events that MSDKPIXPluginLifeCycleManager hands to the observers.
     */
    public enum LifeCycleMethod {
        onCreate,
        onActivityCreated,
        onNewIntent,
        onActivityStarted,
        onActivityStopped,
        onActivityResumed,
        onActivityPaused,
        onActivitySaveInstanceState,
        onActivityDestroyed,
        onActivityResult,
        onRequestPermissionsResult
    }
}
