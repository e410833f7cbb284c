package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.Editable;
import android.text.Html;

import java.util.Locale;

import org.xml.sax.XMLReader;

/**
 * Hands the tags Html does not know to the wrapped handler, with their names in lower case.
 */
public class WrapperContentHandler implements Html.TagHandler {
    private final Html.TagHandler tagHandler;

    public WrapperContentHandler(Html.TagHandler tagHandler) {
        this.tagHandler = tagHandler;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        tagHandler.handleTag(opening, tag.toLowerCase(Locale.ROOT), output, xmlReader);
    }
}
