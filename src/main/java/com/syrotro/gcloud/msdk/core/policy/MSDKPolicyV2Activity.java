/*
 * Runs the policy step at launch and talks to an optional popup module only through reflection, so
 * a missing module still leads to navigateTargetActivity. onCreate looks up the module's methods
 * and wraps a local callback in a dynamic proxy of the module's callback interface. It then either
 * shows the policy dialog or, when there is none, enables device info, requests remote config and
 * navigates. Confirm repeats the config request and asks for the inherited required permissions;
 * cancel disables device info and finishes. Remote config values come from key lines in an asset
 * file.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MSDKPolicyResourceUtil.getLayoutId(MSDKPolicyV2Activity.this, "activity_msdk_policy_v2"));
        // Must run before initPopupCallback and haveDialog, which read the Class and Method fields
        // it fills.
        initMSDKPopup(this);
        initPopupCallback();
        // Returns false when the module or its method is missing or the call fails, so the else
        // branch also covers an absent module.
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            // 启用设备信息收集
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            //如果没对话框直接拉取配置
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }

    /**
     * 通过反射加载可选的MSDKPopup模块并获取其方法
     *
     * @param context
     */
    private void initMSDKPopup(Context context) {
        try {
            msdkPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            if (null != msdkPopupClazz) {
                // Methods are looked up in order, and a NoSuchMethodException at any step leaves
                // that field and all later ones null; invoking with a null receiver calls them as
                // static methods.
                Method initMethod = msdkPopupClazz.getMethod("init", Context.class);
                if (null != initMethod) {
                    initMethod.invoke(null, context);
                }
                havePopupMethod = msdkPopupClazz.getMethod("havePopupWindow", Context.class, int.class);
                popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
                if (null != popupCallbackClazz) {
                    // The parameter type must be the loaded callback interface, which is why the
                    // callback class is resolved first.
                    showDialogMethodBySceneType = msdkPopupClazz.getMethod("showDialogs", Activity.class, int.class, popupCallbackClazz);
                }

                requestRemoteConfigMethod = msdkPopupClazz.getMethod("requestRemoteConfig", String.class, String.class, String.class);
            }

        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    private boolean haveDialog(int scene) {
        boolean isHave = false;
        if (havePopupMethod == null) {
            return isHave;
        }
        try {
            isHave = (boolean) havePopupMethod.invoke(null, this, scene);
        } catch (IllegalAccessException | InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }

        return isHave;
    }

    private void showPolicyDialog() {
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));

        try {
            // Scene 0 matches the haveDialog(0) check in onCreate, and the callback is the proxy
            // built in initPopupCallback.
            showDialogMethodBySceneType.invoke(null, this, 0, this.policyPopupCallback);
        } catch (IllegalAccessException | InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    private void initPopupCallback() {
        // Without the popup module there is no callback type to stand in for.
        if (popupCallbackClazz == null) {
            return;
        }

        final MSDKPolicyV2Activity activity = this;
        // Cancel finishes the activity without requesting config. Confirm requests config first,
        // then enables device info and requests permissions.
        MSDKPolicyPopupCallbackProxy callbackProxy = new MSDKPolicyPopupCallbackProxy() {
            @Override
            public void onCancel() {
                /* user reject */
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));

                activity.finish();
            }

            @Override
            public void onConfirm() {
                //用户同意后在此时拉取一次配置
                activity.requestPopupRemoteConfig();
                /* user agree */
                // 启用设备信息收集
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                // Copies the inherited requiredPermissions collection into an array for
                // requestPermissions.
                String[] permissions = activity.requiredPermissions.toArray(new String[activity.requiredPermissions.size()]);
                activity.requestPermissions(permissions);

            }
        };

        // The proxy implements the module's callback interface and routes every call to
        // callbackProxy, which is an InvocationHandler through its base class.
        policyPopupCallback = Proxy.newProxyInstance(getClassLoader(), new Class[]{popupCallbackClazz}, callbackProxy);
    }

    private void requestPopupRemoteConfig() {

        //这里读取popup的远程配置参数并拉取配置
        final String CONFIG_INI = "MSDKConfig.ini";
        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        String url = "";
        String gameId = "";
        String sdkKey = "";

        // Each pattern is anchored at both ends of a trimmed line. For example, 'MSDK_GAME_ID =
        // 1234' gives gameId 1234. A line whose game id has non-digits, or whose key has
        // characters other than letters, digits and underscore, is ignored.
        final String URL_PATTERN = "^MSDK_POP_URL\\s*=\\s*(\\S+)$";
        final String GAME_ID_PATTERN = "^MSDK_GAME_ID\\s*=\\s*(\\d+)$";
        final String SDK_KEY_PATTERN = "^MSDK_SDK_KEY\\s*=\\s*(\\w+)$";
        Pattern pUrl = Pattern.compile(URL_PATTERN);
        String line = "";
        try {
            is = getAssets().open(CONFIG_INI);
            ir = new InputStreamReader(is);
            br = new BufferedReader(ir);
            while ((line = br.readLine()) != null) {
                line = line.trim();
                Matcher mUrl = pUrl.matcher(line);
                Matcher mGameId = Pattern.compile(GAME_ID_PATTERN).matcher(line);
                Matcher mSdkKey = Pattern.compile(SDK_KEY_PATTERN).matcher(line);
                // At most one key is taken per line. When a key repeats, the last matching line
                // wins, and absent keys keep their initial values.
                if (mUrl.find()) {
                    url = mUrl.group(1);
                } else if (mGameId.find()) {
                    gameId = mGameId.group(1);
                } else if (mSdkKey.find()) {
                    sdkKey = mSdkKey.group(1);
                }
            }

            // This is reached only after the whole file is read; if the asset cannot be opened or
            // read, the IOException skips the request.
            if (null != requestRemoteConfigMethod) {
                try {
                    requestRemoteConfigMethod.invoke(null, url, gameId, sdkKey);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        } catch (IOException e1) {
            MSDKPolicyLog.e(e1.toString());
        } finally {
            // Each reader is closed on its own, so a failure closing one still lets the others be
            // closed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    MSDKPolicyLog.e(e1.toString());
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e1) {
                    MSDKPolicyLog.e(e1.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    MSDKPolicyLog.e(e1.toString());
                }
            }
        }
    }

    private Class msdkPopupClazz;
    private Method havePopupMethod;
    private Class popupCallbackClazz;
    private Method showDialogMethodBySceneType;
    private Method requestRemoteConfigMethod;
    private Object policyPopupCallback;
}
