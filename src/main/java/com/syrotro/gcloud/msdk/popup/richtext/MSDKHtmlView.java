/*
 * Shows an HTML string as styled text in a TextView. Each constructor installs a link movement
 * method and one image getter kept for the view's lifetime. setHTML then parses the markup with
 * that getter and a freshly wrapped tag handler.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class MSDKHtmlView extends TextView {

    private MSDKImageGetter imageGetter = null;

    private WrapperContentHandler wrapperContentHandler;

    public MSDKHtmlView(Context context) {
        super(context);
        initView();
    }
    public MSDKHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public MSDKHtmlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        // Without a movement method, link spans in the parsed text would not react to taps.
        setMovementMethod(LocalLinkMovementMethod.getInstance());
        imageGetter = new MSDKImageGetter(this);
    }

    public void setHTML(String html) {
        // Returning to the top keeps a new document from opening at the old scroll offset.
        scrollTo(0, 0);
        // A new handler for each call keeps tag state from one document out of the next.
        wrapperContentHandler = new WrapperContentHandler(new MSDKTagHandler(this));
        int flags = Html.FROM_HTML_MODE_COMPACT;
        setText(Html.fromHtml(html,flags,imageGetter,wrapperContentHandler));
    }
}
