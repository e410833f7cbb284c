package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.content.Context;

import com.pelronix.embedded.PxView;

/**
 * The PelroNix view that MSDKPxView and JSMSDKPxView place in the activity.
 */
public class MSDKPxViewWrapper extends PxView {

    public MSDKPxViewWrapper(Context context) {
        super(context);
    }
}
