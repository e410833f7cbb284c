package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.Editable;
import android.text.Html;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.xml.sax.XMLReader;

/**
 * The tags of the rich text that Html does not know. They are left out; their text stays.
 */
public class MSDKTagHandler implements Html.TagHandler {
    private final TextView view;

    public MSDKTagHandler(TextView view) {
        this.view = view;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            MSDKPopupLog.d("rich text tag <" + tag + "> left out in " + view.getClass().getSimpleName());
        }
    }
}
