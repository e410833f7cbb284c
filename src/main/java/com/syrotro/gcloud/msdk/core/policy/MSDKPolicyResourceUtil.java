package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Resource ids by name in the app's package; 0 when there is none.
 */
public class MSDKPolicyResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }
}
