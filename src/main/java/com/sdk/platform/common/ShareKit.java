/*
 * Shares local image files through a content Uri from PlatformProvider, and builds a copy of a
 * bitmap with a hex-encoded image drawn in its top-right corner. share and authorityUri both take
 * the provider authority from authority and grant read access to the Uri: share grants it to its
 * own package before opening a chooser, and authorityUri grants it to a given target package.
 * qrAppend writes its result as a new PNG beside the given path and returns that path, or shows a
 * toast and returns null on failure.
 */
package com.sdk.platform.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.Toast;

import com.sdk.platform.provider.PlatformProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ShareKit
{
    public static void share(Context context, String title, String path)
    {
        File shareFile = new File(path);
        Uri photoURI = PlatformProvider.getUriForFile(context, authority(context), shareFile);
        context.grantUriPermission(context.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        share.setType("image/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            // The context may not be an Activity, and starting an Activity from any other context
            // needs NEW_TASK.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(share, title));
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 将十六进制编码的图片绘制到源图右上角并另存为新文件
    public static String qrAppend(Context context, Bitmap source, String path, String qrHex)
    {
        byte[] b = qrHex.getBytes();
        byte[] cArray = new byte[b.length / 2];

        // Each pair of hex characters becomes one byte, so "0aff" gives 0x0A and 0xFF; the input
        // is read in steps of two.
        for (int i = 0; i < b.length; i += 2)
        {
            String tp = new String(b, i, 2);
            cArray[i / 2] = (byte) Integer.parseInt(tp, 16);
        }

        // A 10dp margin in pixels, rounded to the nearest pixel: at density 3.0 it is 30.
        int r = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = BitmapFactory.decodeByteArray(cArray, 0, cArray.length);
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig());
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(source, new Matrix(), paint);
        // Top-right placement: a 1080-wide source, a 300-wide overlay and a 30px margin put the
        // overlay at x 750, y 30.
        canvas.drawBitmap(bitmap, source.getWidth() - bitmap.getWidth() - r, r, paint);

        // Both inputs are recycled here, so the caller must not draw the source bitmap after this
        // call.
        source.recycle();
        bitmap.recycle();

        try
        {
            File sourceFile = new File(path);
            // The new name puts the current time in milliseconds before the original name in the
            // same directory, so the source file is not overwritten.
            File targetFile = new File(sourceFile.getParent(), System.currentTimeMillis() + sourceFile.getName());
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            try
            {
                target.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally
            {
                bos.close();
            }

            return targetFile.getPath();
        } catch (Exception e)
        {
            Toast.makeText(context, "Share Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    public static Uri authorityUri(Context context, String targetPkgName, String image)
    {
        File shareFile = new File(image);
        Uri photoURI = PlatformProvider.getUriForFile(context, authority(context), shareFile);
        // 对目标应用临时授权该 Uri 所代表的文件
        context.grantUriPermission(targetPkgName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return photoURI;
    }

    public static String authority(Context context)
    {
        // share and authorityUri both use this string, so both map files through one provider
        // authority.
        return context.getPackageName() + ".provider.PlatformProvider";
    }
}
