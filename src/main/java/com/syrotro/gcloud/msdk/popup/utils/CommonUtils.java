/*
 * Static string checks: matching a platform number against a comma-separated allow list, and
 * sorting URLs by prefix into links and system schemes.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.text.TextUtils;

public class CommonUtils {

    public static boolean checkValidPlatform(String showPlatforms, int platform) {
        // A null, empty or whitespace-only list means no restriction, so every platform passes.
        if (TextUtils.isEmpty(showPlatforms) || TextUtils.isEmpty(showPlatforms.trim())) {
            return true;
        } else {
            String platformStr = String.valueOf(platform);
            // Example: "1, 3" with platform 3 splits into "1" and " 3"; the trimmed " 3" equals
            // "3", so the result is true.
            if (showPlatforms.contains(",")) {
                String[] platFormArray = showPlatforms.split(",");
                for (String aPlatFormArray : platFormArray) {
                    if (TextUtils.equals(aPlatFormArray.trim(), platformStr)) {
                        return true;
                    }
                }

                return false;
            } else {
                // With no comma, the whole trimmed string must equal the number.
                return TextUtils.equals(showPlatforms.trim(), platformStr);
            }
        }
    }

    public static boolean isLink(String url) {
        String[] prefix = {"http:", "https:", "file:", "ftp"};
        for (int i = 0; i < prefix.length; i++) {
            // Matching is case-sensitive, and a null url throws NullPointerException.
            if (url.startsWith(prefix[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSystemScheme(String url) {
        String[] prefix = {"mailto:", "geo:", "tel:", "smsto:"};
        for (int i = 0; i < prefix.length; i++) {
            if (url.startsWith(prefix[i])) {
                return true;
            }
        }
        return false;
    }

}
