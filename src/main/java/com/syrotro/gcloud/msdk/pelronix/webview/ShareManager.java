package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class ShareManager {

    /**
     * Tells the player how a share ended: retCode 0 is success.
     */
    public static void showToast(Context context, int retCode) {
        String text = retCode == 0 ? "Shared" : "Share failed (" + retCode + ")";
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the url in the system browser.
     */
    public static void shareToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("", "no browser for " + url);
        }
    }
}
