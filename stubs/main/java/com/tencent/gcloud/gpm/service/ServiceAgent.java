// Stand-in for the process-alive monitor service: it watches nothing.
package com.tencent.gcloud.gpm.service;

import android.content.Context;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;

public class ServiceAgent {

    public void init(Context context, APMCCStrategy strategy) {
    }
}
