/*
 * Handles deep links whose scheme starts with tencentmsdk: it turns the link's query parameters
 * into a Bundle, tags it as coming from this activity and relaunches the game activity with those
 * extras. Every path, including errors, ends with finish. The Uri is stored in the public static
 * SCHEME_URI only when a target intent was found.
 */
package com.syrotro.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 *
 * 处理 tencentmsdk scheme 拉起，将 Uri 中的参数转交给游戏 Activity
 *
 * 注意点：
 * 1、配置 manifest 的元数据 MSDK_GAME_ACTIVITY_CLASS_NAME， 设置为项目游戏主 Activity 的类名，
 *    未配置时使用包名的启动 Activity
 *
 * 2、onCreate 拿到传递的参数，进行处理
 *
 */
public class SchemeActivity extends Activity{
    private static final String TAG = "SchemeActivity";
    public static final String FROM_MSDK_SCHEME_ACTIVITY = "fromShemeActivity";
    public static final String SCHEME = "tencentmsdk";
    /**
     * Not cleared here, so it keeps the last launching Uri until a later link replaces it.
     */
    public static Uri SCHEME_URI = null;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MSDKLog.i("", "SchemeActivity is onStart");

        Intent intent = getIntent();
        if (intent == null) {
            MSDKLog.e("", "form scheme intent is null");
            finish();
            return;
        }
        
        Uri fromSchemeUri = intent.getData();
        if (fromSchemeUri == null) {
            finish();
            return;
        }

        String fromSchemeUriStr = fromSchemeUri.getScheme();
        MSDKLog.d("", "Uri from scheme is : " + fromSchemeUriStr);

        // startsWith lets any scheme beginning with tencentmsdk pass, e.g. tencentmsdk123; an
        // empty or missing scheme finishes at once.
        if (TextUtils.isEmpty(fromSchemeUriStr) || !fromSchemeUriStr.startsWith(SCHEME)) {
            MSDKLog.e("", "scheme fail for Uri : " + fromSchemeUriStr + ", SCHEME : " + SCHEME);
            finish();
            return;
        }

        try {
            //获取到Intent携带的Data里面的的信息
            Bundle bundle = CommonTools.parseUriQuery2Bundle(fromSchemeUri);
            //给它加一个标识，代表他是从scheme会来的页面
            bundle.putString(FROM_MSDK_SCHEME_ACTIVITY, "true");
            MSDKLog.d("", "uri bundle : " + bundle.toString());

            String gameActivityClassName = IT.Meta.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");

            PackageManager packageManager;
            String packageName;
            Intent startApp = null;
            //首先判断一下，是否游戏中配了游戏主Activity类名，如果没有配则使用packageName
            if (!TextUtils.isEmpty(gameActivityClassName)) {
                MSDKLog.d("", "Use game's startActivity : " + gameActivityClassName);

                startApp = new Intent();
                // If the configured name matches no activity, startActivity throws and the catch
                // block finishes.
                startApp.setClassName(this, gameActivityClassName);
            } else {
                packageManager = this.getPackageManager();
                packageName = this.getPackageName();
                MSDKLog.d("", "Use packageName : " + packageName);
                // Returns null when the package has no launcher activity; then nothing is started.
                startApp = packageManager.getLaunchIntentForPackage(packageName);
            }

            if (startApp != null) {
                //将bundle中内容携带给游戏页
                startApp.putExtras(bundle);

                // Assigned before startActivity so the value is already set when the game activity
                // starts.
                SCHEME_URI = fromSchemeUri;
                MSDKLog.d("", "SCHEME_URI is : " + SCHEME_URI.toString());
                this.startActivity(startApp);
            }

            // Finishing right after the launch keeps this activity off the back stack.
            finish();
        }
        catch (Exception e) {
            finish();
            MSDKLog.e("", "SchemeActivity get startActivity catch error: " + e.getMessage());
        }
    }
}
