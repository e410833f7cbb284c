/*
 * Static helpers that turn Android data into JSON strings or Bundles and read content through a
 * ContentResolver. getIntentExtra feeds bundleToJson. getDatasFromUri lists a document tree, reads
 * each matching file through readParcelFile and Base64-encodes the bytes. The two query parsers
 * share the same splitting rules and differ only in output type, and isAppInstalled asks the
 * PackageManager. Many errors are logged and turned into an empty or null result rather than
 * thrown.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些通用的方法
 *
 */
public class CommonTools {

    /**
     * get null as object
     */
    public static Object getNull() {
        return null;
    }

    /**
     * judge an object is null.
     * @param obj
     */
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * return a empty string arrayList
     */
    public static ArrayList<String> getEmptyStringArray() {
        return new ArrayList<String>();
    }

    /**
     * 将String本身加入到Array<String>变量里
     */
    public static void addStringToArray(String str, ArrayList<String> strArray){
        strArray.add(str);
    }
    /**
     * ---------------------------------------------------------------------------------------------
     * ----------------------------------------其他辅助功能方法----------------------------------
     * ---------------------------------------------------------------------------------------------
     */
    /**
     * 将intent中携带的extras信息转成json字符串
     */
    public static String getIntentExtra(Intent intent){
        Bundle bundle=intent.getExtras();
        // A null extras Bundle reaches bundleToJson, which returns "{}" for it.
        return bundleToJson(bundle);
    }

    /**
     * 将bundle中携带的extras信息转成json字符串
     */
    public static String bundleToJson(Bundle bundle){
        JSONObject json=new JSONObject();
        if(bundle!=null){
            Set<String> keySet = bundle.keySet();
            for(String key : keySet)
            {
                try {
                    // A key whose value JSONObject rejects is logged and skipped; the remaining
                    // keys are still written.
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("","bundleToJson with error: "+e.getMessage());
                }
            }
        }
        return json.toString();
    }

    /**
     * 将map转成json字符串
     */
    public static String convertMapToString(Map<String,String> map){
        return new JSONObject(map).toString();
    }

    /**
     * Description: 读取目录中名称包含guest的文件，返回其Base64编码内容<br>
     *
     * @param context
     */
    public static ArrayList<String> getDatasFromUri(Context context, String urlString){
        ArrayList<String> datas = new ArrayList<String>();
        Uri treeUri = Uri.parse(urlString);
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
        DocumentFile[] files = pickedDir.listFiles();
        for(DocumentFile documentFile : files){
            // The name test is a case-sensitive substring match, so "myguest.dat" matches but
            // "Guest.dat" does not; directories are excluded by isFile.
            if(documentFile.getName() != null && documentFile.isFile() && documentFile.getName().contains("guest")){
                MSDKLog.d("", "found guest file:" + documentFile.getUri().toString());
                byte[] cookieDatasBytes = readParcelFile(context, documentFile.getUri());
                // Files that fail to read (null) or are empty add no entry, so the list can be
                // shorter than the number of matching names, and it is empty when nothing matched.
                if(cookieDatasBytes != null && cookieDatasBytes.length > 0){
                    // Base64.DEFAULT inserts line breaks into long output, so each entry may
                    // contain newlines.
                    datas.add(android.util.Base64.encodeToString(cookieDatasBytes, android.util.Base64.DEFAULT));
                }
            }
        }
        return datas;
    }

    /**
     * Description: read file as byte.<br>
     *
     * @param context
     * @param fileUri
     */
    public static byte[] readParcelFile(Context context, Uri fileUri ) {
        byte[] buffer = null;

        // Null inputs return null without touching the content resolver.
        if (context == null || fileUri == null) {
            return buffer;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        ParcelFileDescriptor.AutoCloseInputStream inputStream = null;
        try {
            parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(fileUri, "r");
            inputStream =
                    new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            // The buffer size comes from available(), the byte count the stream reports as
            // readable without blocking; a read that returns fewer bytes is only logged, and the
            // buffer is still returned.
            int size = inputStream.available();
            buffer = new byte[size];
            if (inputStream.read(buffer) != size) {
                MSDKLog.e("","read failed!");
            }
            parcelFileDescriptor.close();
        } catch (Exception e) {
            MSDKLog.e("",e.getMessage());
            // Any exception, such as a file that cannot be opened or a refused permission, makes
            // the whole read yield null.
            return null;
        } finally {
            // close out our streams
            if (inputStream != null)
                try {
                    // The finally block closes the auto-closing stream, which also closes the
                    // descriptor, on both the success and the exception paths.
                    inputStream.close();
                }
                catch (IOException e) {
                    MSDKLog.e("",e.getMessage());
                }
        }
        return buffer;
    }
    /**
     * description: parse url query params to json object
     * @param uri
     */
    public static String parseUriQuery2Json(Uri uri){
        if(uri == null){
            return "{}";
        }
        String query = uri.getQuery();
        try {
            // A null or empty query gives "{}", the same as a null uri.
            if (TextUtils.isEmpty(query)) {
                MSDKLog.e("", "url has no params");
                return "{}";
            } else {
                String[] array = query.split("[&]");
                JSONObject jsonObject = new JSONObject();
                for (String param : array) {
                    // Worked example: "a=1&b&c=2=3" becomes {"a":"1","b":"","c":"2"}. A pair
                    // without '=' maps to an empty string, and only the text between the first and
                    // second '=' is kept. A repeated key keeps its last value.
                    String[] keyValue=param.split("[=]");
                    if (keyValue.length > 1) {
                        jsonObject.put(keyValue[0], keyValue[1]);
                    } else {
                        jsonObject.put(keyValue[0], "");
                    }
                }
                return jsonObject.toString();
            }
        } catch (Exception e) {
            // An exception here discards any pairs already added and falls through to return "{}".
            MSDKLog.e("",e.getMessage());
        }
        return "{}";
    }


    /**
     * description: parse url query params to bundle
     * @param uri
     */
    public static Bundle parseUriQuery2Bundle(Uri uri){
        // Parsing matches parseUriQuery2Json, with each value stored through putString; if an
        // exception occurs, the Bundle keeps the pairs added before it.
        Bundle bundle = new Bundle();
        if(uri == null){
            return bundle;
        }
        String query = uri.getQuery();
        try {
            if (TextUtils.isEmpty(query)) {
                MSDKLog.e("", "url has no params");
                return bundle;
            } else {
                String[] array = query.split("[&]");
                for (String param : array) {
                    String[] keyValue=param.split("[=]");
                    if (keyValue.length > 1) {
                        bundle.putString(keyValue[0], keyValue[1]);
                    } else {
                        bundle.putString(keyValue[0], "");
                    }
                }
            }
        } catch (Exception e) {
            MSDKLog.e("",e.getMessage());
        }
        return bundle;
    }

    /**
     * 判断app是否安装
     * @param context 上下文
     * @param appPackageName 目标应用包名
     * @return 是否安装
     */
    public static boolean isAppInstalled(Context context, String appPackageName) {
        if(null == context || null == appPackageName){
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks only for basic package info; NameNotFoundException is the only case
            // caught, and it maps to false.
            packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

}
