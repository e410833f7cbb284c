package com.syrotro.gcloud.msdk.popup.richtext;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Images of the rich text, which the popup content carries inline as base64 data ("data:...;
 * base64,..." or the bare base64).
 */
public class MSDKImageGetter implements Html.ImageGetter {
    private final HtmlBase64ImageGetter base64ImageGetter;

    public MSDKImageGetter(TextView view) {
        base64ImageGetter = new HtmlBase64ImageGetter(view.getContext());
    }

    @Override
    public Drawable getDrawable(String source) {
        int pos = source.indexOf("base64,");
        return base64ImageGetter.getDrawable(pos < 0 ? source : source.substring(pos + "base64,".length()));
    }
}
