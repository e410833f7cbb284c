package com.sdk.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sdk.platform.provider.PlatformProvider;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;

public class InstallKit {

    //通过 PlatformProvider 安装 APK
    public static void installAPK(Activity activity, String path) {
        Uri uri = PlatformProvider.getUriForFile(activity, ShareKit.authority(activity), new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    //浏览器打开下载地址
    public static void installBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static String md5(String text) {
        return DigestUtils.md5Hex(text);
    }
}
