/*
 * Turns Base64-encoded images into Bitmaps and local files on Android, and pairs them with a list
 * of image URIs. Each convertBase64ToImage overload starts a new thread. It decodes the Base64
 * strings in order and walks allUris, giving each entry that matches Patterns.WEB_URL the next
 * decoded image and treating every other entry as a local file path. The callback runs on that
 * background thread. Two overloads first write the images to the matching entries of paths through
 * the private saveBitmap, which deletes those files again if any write fails.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageTools {

    /**
     * Receives allUris after its web-URL entries have been replaced by local paths, or the message
     * of the exception that stopped saving.
     */
    public interface IGetImagePathCallback {
        void onSuccess(ArrayList<String> allUris);

        void onError(String retMsg);
    }

    /**
     * Receives a map from each entry of allUris to its Bitmap; decodeFile gives null for a path it
     * cannot read.
     */
    public interface IGetBitmapCallback {
        void onSuccess(HashMap<String, Bitmap> allBitmaps);

        void onError(String retMsg);
    }

    public interface IGetImagePathAndBitmapCallback {
        void onSuccess(HashMap<String, String> allUris, HashMap<String, Bitmap> allBitmaps);

        void onError(String retMsg);
    }

    /**
     * 图片base64逆向为图片。
     *
     * @param base64Arr {@link ArrayList} Base64Arr的所有的Uri。
     * @param paths     {@link ArrayList} 本地存储地址。
     * @param allUris   {@link ArrayList} 路径或URI所有的地址。
     */
    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> paths,
                                            final ArrayList<String> allUris, final IGetImagePathAndBitmapCallback getImagePathCallback) {
        // 如果uris是base64图片uri的话，则保存到本地，在把本地路径替换给存储地址。
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes base64Arr[i] to paths[i] before any lookup, so decodeFile below finds
                    // the files; on failure those files are already deleted and only onError runs.
                    saveBitmap(base64Arr, paths);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                // ind counts the web-URL entries seen so far, so the k-th matching URI maps to
                // paths[k]. Example: allUris [url1, /sdcard/a.png, url2] with paths [p0, p1] gives
                // url1→p0, /sdcard/a.png→itself, url2→p1. More matching URIs than paths makes
                // paths.get throw on this thread, and no callback runs.
                int ind = 0;
                HashMap<String, String> allFilePaths = new HashMap<>();
                HashMap<String, Bitmap> allBitmaps = new HashMap<>();
                for (int i = 0; i < allUris.size(); i++) {
                    String uri = allUris.get(i);
                    String filePath;
                    if (Patterns.WEB_URL.matcher(uri).matches()) {
                        String path = paths.get(ind);
                        filePath = path;
                        ind ++;
                    } else {
                        filePath = allUris.get(i);
                    }
                    // Duplicate URIs collapse to one key, and the later entry wins.
                    allFilePaths.put(allUris.get(i), filePath);
                    allBitmaps.put(allUris.get(i), BitmapFactory.decodeFile(filePath));
                }
                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(allFilePaths, allBitmaps);
                }
            }
        }).start();
    }

    /**
     * 图片base64逆向获取图片。
     *
     * @param base64Arr {@link ArrayList} Base64Arr的所有的Uri。
     * @param paths     {@link ArrayList} 本地存储地址。
     * @param allUris   {@link ArrayList} 路径或URI所有的地址。
     */
    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> paths,
                                            final ArrayList<String> allUris, final IGetImagePathCallback getImagePathCallback) {
        // 如果uris是base64图片uri的话，则保存到本地，在把本地路径替换给存储地址。
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveBitmap(base64Arr, paths);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                // 重新赋值给allUris
                int ind = 0;
                for (int i = 0; i < allUris.size(); i++) {
                    String uri = allUris.get(i);
                    if (Patterns.WEB_URL.matcher(uri).matches()) {
                        String path = paths.get(ind);
                        // Changes the caller's list in place; that same list object is then passed
                        // to onSuccess.
                        allUris.set(i, path);
                        ind ++;
                    }
                }
                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(allUris);
                }
            }
        }).start();
    }

    /**
     * 图片转为Bitmap。
     *
     * @param base64Arr {@link ArrayList}
     * @param allUris   {@link ArrayList}
     */
    public static void convertBase64ToImage(final ArrayList<String> base64Arr,
                                            final ArrayList<String> paths,
                                            final ArrayList<String> allUris,
                                            final IGetBitmapCallback getBitmapCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decodes straight from memory without writing files; data that is valid Base64
                // but not an image leaves a null slot in bitmaps.
                Bitmap[] bitmaps = new Bitmap[base64Arr.size()];
                HashMap<String, Bitmap> allBitmaps = new HashMap<>();
                for (int i = 0; i < base64Arr.size(); i++) {
                    byte[] decodedString = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
                    bitmaps[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }
                int ind = 0;
                for (int i = 0; i < allUris.size(); i++) {
                    String uri = allUris.get(i);
                    // Uses the same order-based pairing as the other overloads: the k-th web-URL
                    // entry takes bitmaps[k].
                    if (Patterns.WEB_URL.matcher(uri).matches()) {
                        allBitmaps.put(uri, bitmaps[ind]);
                        ind += 1;
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(uri);
                        allBitmaps.put(uri, bitmap);
                    }
                }
                if (getBitmapCallback != null) {
                    getBitmapCallback.onSuccess(allBitmaps);
                }
            }
        }).start();
    }

    /**
     * size is an area in pixels, and side = sqrt(size). The scale is side divided by the shorter
     * edge, at most 1, so the shorter edge ends at side or keeps its size. Example: size 1,000,000 gives side 1000, and a
     * 4000x2000 image scales by max(0.25, 0.5) = 0.5 to 2000x1000. If neither edge exceeds side,
     * the same Bitmap instance is returned.
     */
    public static Bitmap imageCompress(Bitmap bgimage, int size){
        Matrix matrix = new Matrix();

        double side = Math.sqrt(size);

        if (bgimage.getWidth() > side || bgimage.getHeight() > side) {

            float scale_width = (float) (side / bgimage.getWidth());
            float scale_height = (float) (side / bgimage.getHeight());
            float scale = Math.min(1f, Math.max(scale_width, scale_height));

            matrix.postScale(scale, scale);
            // With filter true the scaled pixels are smoothed; the result is a new Bitmap, and the
            // input Bitmap is not changed.
            bgimage = Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
        }
        return bgimage;
    }

    /**
     * Save bitmap
     * @param bitmap
     * @param fileName
     * @throws Exception
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) throws Exception {
        File file = new File(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // 按文件扩展名选择压缩格式，默认PNG。
            Bitmap.CompressFormat format;
            // Checks the name's ending without a dot, so "a.jpg" and "a.jpeg" give JPEG, "a.webp"
            // gives WEBP, and anything else, such as "a.png" or "a.gif", gives PNG.
            if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (fileName.endsWith("webp")) {
                format = Bitmap.CompressFormat.WEBP;
            } else {
                format = Bitmap.CompressFormat.PNG;
            }
            // Quality is 100; PNG is lossless and ignores the quality value.
            bitmap.compress(format, 100, out);
            out.flush();
        } catch (Exception e) {
            // A null bitmap also lands here, as a NullPointerException from compress, so a partly
            // written or empty file is deleted before the exception is passed on.
            File errFile = new File(fileName);
            if (errFile.exists()) {
                errFile.delete();
            }
            throw e;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A close failure is only logged, so a write that already succeeded is not
                // reported as failed.
                MSDKLog.e("", "saveBitmap with error: " + e.getMessage());
            }
        }
    }

    /**
     * paths needs at least as many entries as base64Arr, because index i of one is written to
     * index i of the other.
     */
    private static void saveBitmap(ArrayList<String> base64Arr, ArrayList<String> paths) throws Exception {
        for (int i = 0; i < base64Arr.size(); i++) {
            byte[] decodedString = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            String filePath = paths.get(i);
            try {
                saveBitmap(bitmap, filePath);
            } catch (Exception e) {
                // Deletes every existing file named in paths, including files written earlier in
                // this loop and any that already existed at those paths, then rethrows.
                for (String item : paths) {
                    File errFile = new File(item);
                    if (errFile.exists()) {
                        errFile.delete();
                    }
                }
                throw e;
            }
        }
    }
}
