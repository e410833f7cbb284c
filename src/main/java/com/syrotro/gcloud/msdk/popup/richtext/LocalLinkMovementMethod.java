package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.method.LinkMovementMethod;

/**
 * The one movement method of the rich-text views: links in the text can be followed.
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {
    private static LocalLinkMovementMethod instance;

    public static LocalLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new LocalLinkMovementMethod();
        }
        return instance;
    }
}
