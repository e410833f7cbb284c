/*
 * Turns an image source string into a Drawable for Html.fromHtml by Base64-decoding it into a
 * bitmap and sizing it in density-independent units. The bitmap is held by an inner
 * BitmapDrawable, which the returned Base64Drawable draws when asked to draw itself. Any failure
 * is logged and yields null.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

public class HtmlBase64ImageGetter implements Html.ImageGetter {
    private Context context;

    public HtmlBase64ImageGetter(Context context) {
        this.context = context;
    }

    public Drawable getDrawable(String source) {

        try {
            // Base64.DEFAULT expects the raw payload, so the source must carry no data-URI prefix.
            byte[] data = Base64.decode(source, Base64.DEFAULT);

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixel size is divided by screen density, so on a density 2.0 screen a 300x200 bitmap
            // gets bounds of 150x100.
            int w = (int) (bitmap.getWidth() / dm.density);
            int h = (int) (bitmap.getHeight() / dm.density);
            // The wrapper and the inner drawable get the same bounds, so the size the layout
            // reserves matches what is painted.
            Base64Drawable d = new Base64Drawable();
            Drawable drawable = new BitmapDrawable(context.getResources(),bitmap);
            drawable.setBounds(0, 0, w, h);
            d.setBounds(0, 0, w, h);
            d.drawable = drawable;
            return d;
        } catch (Exception e) {
            MSDKPopupLog.e( "getDrawable err: " + e.toString());
            return null;
        }
    }

    public class Base64Drawable extends BitmapDrawable {
        protected Drawable drawable;
        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
