package com.sdk.platform.common;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesKit {
    public static final String PROPERTIES_NAME = "sdk_platform.properties";

    //读取 assets/sdk_platform.properties，读取失败时返回空配置
    public static Properties loadPlatformProperties(Context context) {
        Properties properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(PROPERTIES_NAME)) {
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } catch (Exception e) {
            PlatformLog.e("Open assets " + PROPERTIES_NAME + " error : " + e.getMessage());
        }
        return properties;
    }

    public static boolean isOverseaFromProperties(Context context) {
        return Boolean.parseBoolean(loadPlatformProperties(context).getProperty("oversea", "false"));
    }
}
