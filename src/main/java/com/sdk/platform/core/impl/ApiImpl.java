/*
 * Serves as the game-facing entry point of the platform SDK: most public calls hop onto the main
 * thread, check that initialization finished, report an internal event, and then hand the work to
 * the channel template, the function manager, network requests or the plugin delegate, with
 * results going back through the callback. Initialization is a strict chain: privacy agreement,
 * then device, track and advertising ids, then the launch request, the update check, an optional
 * gateway debug dialog, and finally plugin and template setup. Role, server and platform state
 * live in the shared gameInfo and platformInfo objects, which earlier calls fill and later calls
 * read. Payment requests are throttled through a shared lock before the encrypted order data is
 * decoded.
 */
package com.sdk.platform.core.impl;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sdk.library.imageloader.PlatformImageLoader;
import com.sdk.library.oaid.OnAdvertisingListener;
import com.sdk.platform.SdkPlatform;
import com.sdk.platform.api.ApiInterface;
import com.sdk.platform.api.PlatformCallback;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.DES;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.common.ShareKit;
import com.sdk.platform.common.SysKit;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.entity.TrackType;
import com.sdk.platform.core.manager.AdvertisingManager;
import com.sdk.platform.core.manager.FuncManager;
import com.sdk.platform.core.manager.PluginManager;
import com.sdk.platform.core.manager.TrackManager;
import com.sdk.platform.core.manager.impl.TrackManagerImpl;
import com.sdk.platform.core.manager.impl.UpdateManagerImpl;
import com.sdk.platform.core.other.DeviceIdentity;
import com.sdk.platform.core.other.DevicePrivacy;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.core.other.PlatformHolderDelegate;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.Server;
import com.sdk.platform.model.bean.Share;
import com.sdk.platform.model.bean.launch.Gateway;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.sdk.platform.model.bean.launch.Update;
import com.sdk.platform.model.dialog.Dialogs;
import com.sdk.platform.model.dialog.PlatformDialog;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.model.other.SyncLock;
import com.sdk.platform.model.ui.MsgDialog;
import com.sdk.platform.model.update.UpdateListener;
import com.sdk.platform.network.PlatformHttp;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 提供给游戏的对外接口实现
 * Note: 业务接入入口方法
 * @remark 该类是面向对外接口实现类，业务功能接口都在模板接口类中,如账号管理/订单管理/渠道通信
 */

public class ApiImpl implements ApiInterface {


    /**
     * Class-private callback that receives the current Activity; because it shadows
     * java.lang.Runnable inside this class, tasks posted to a Handler must spell out
     * java.lang.Runnable in full.
     */
    private interface Runnable {
        void run(Activity activity);
    }

    /**
     * Sends the task to the main looper: off the main thread it posts a call to itself through the
     * holder's handler, so the thread check runs again wherever that post is delivered. On the
     * main thread the task runs with the held Activity. If no Activity is held, only a toast is
     * shown, the task is dropped, and no callback fires for it.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PlatformHolder.getHandler().post(new java.lang.Runnable() {
                @Override
                public void run() {
                    runOnUiThread(runnable);
                }
            });
        } else {
            // The toast uses the Application context because the Activity may be null at this
            // point.
            Application app = PlatformHolder.getApplication();
            Activity activity = PlatformHolder.getActivity();
            if (activity == null) {
                Toast.makeText(app, "Not initialized yet, please check activity‘lifecycle first", Toast.LENGTH_LONG).show();
            } else {
                runnable.run(activity);
            }
        }
    }


    /**
     * Starts the asynchronous init chain; none of the later steps runs until the user has accepted
     * the privacy policy through DevicePrivacy.
     */
    @Override
    public void initSDK(PlatformCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                Log.d("SDKPlatform", platformInfo.toString());
                // 初始化图片加载器
                PlatformImageLoader.init(activity, SysKit.isApkDebug(activity));
                // 初始化网络层
                PlatformHttp.me().initNetwork(activity, platformInfo, gameInfo);
                // 判断是否同意隐私策略，同意后获取设备Id，获取广告id，初始化sdk
                DevicePrivacy.initialize(activity, platformInfo.isOversea(), new DevicePrivacy.OnFirstLaunchListener() {
                    // Every later init step, including the launch request, is reached only through
                    // this callback.
                    @Override
                    public void onAgreed() {
                        // 获取设备Id
                        TrackManager trackManager = new TrackManagerImpl(activity, platformInfo.getLocalParams(), template);
                        // The tracking id and its type come from a TrackManagerImpl built from the
                        // local params and the template; the device id is read separately from
                        // DeviceIdentity.
                        final String trackId = trackManager.trackId();
                        final TrackType trackType = trackManager.trackType();
                        final String deviceId = DeviceIdentity.deviceId(activity);
                        Log.d("SDKPlatform", "deviceId=" + deviceId + " trackId=" + trackId + " trackType=" + trackType);
                        // Stored on platformInfo before the advertising lookup and the launch
                        // request, so code that reads platformInfo afterwards sees these ids.
                        platformInfo.setDeviceId(deviceId).setTrackId(trackId).setTrackType(trackType);

                        // 初始化广告Id
                        advertisingManager.advertising(new OnAdvertisingListener() {
                            @Override
                            public void onAdvertisingId(String advertisingId) {
                                Log.d("SDKPlatform", "advertisingId=" + advertisingId);
                                // The template learns of the privacy agreement only after the
                                // advertising id is known, and the launch request is sent last
                                // with that id.
                                platformInfo.setAdvertisingId(advertisingId);
                                template.privacyPolicyAgreed();
                                launchInit(activity, callback, deviceId, advertisingId);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Sends the launch request. On success it fills platformInfo from the result, notifies the
     * callback, sets debug logging and runs the update check. On failure a dialog shows the server
     * message, and pressing OK repeats the whole request with the same ids, with no limit on the
     * number of retries.
     */
    private void launchInit(final Activity activity, final PlatformCallback platformCallback, final String deviceId, final String advertisingId) {
        // 调用初始化接口，获取渠道参数
        NetPlatform.me().launch(advertisingId, new OkResultListener<Launch, Object>() {
            @Override
            public void onResult(OKR<Launch, Object> okr) {
                // 启动成功
                if (okr.ok()) {
                    Launch launch = okr.getData();
                    // platformInfo is filled from the launch result before the callback is told
                    // about it.
                    platformInfo.initialize(launch);
                    callback.initialize(launch, platformCallback);
                    Update update = launch.getUpdate();
                    Gateway gateway = launch.getGateway();
                    // Debug logging turns on if any one of the three flags is true; for example, a
                    // release APK with gateway.isAppDebug() true still logs. The gateway is
                    // dereferenced with no null check.
                    PlatformLog.setDebugLog(SysKit.isApkDebug(activity) || gateway.isDebug() || gateway.isAppDebug());
                    PlatformLog.d(launch.toString());
                    // 检查更新管理器：检查更新
                    UpdateManagerImpl updateManager = new UpdateManagerImpl(activity, platformInfo, template);
                    // firstInit is reached only through onNextTimes, so init continues only when
                    // the update manager calls that method.
                    updateManager.update(update, new UpdateListener() {
                        @Override
                        public void onNextTimes() {
                            // 初始化Demo弹窗/展示网关调试弹窗
                            firstInit(activity, launch, deviceId);
                        }
                    });
                } else {
                    // 启动失败，可重试
                    final String msg = okr.getMsg();
                    // The OK button calls launchInit again, so each failed launch produces a new
                    // dialog until a request succeeds.
                    Dialogs.me().initialize(activity, msg, new Dialogs.OnOkListener() {
                        @Override
                        public void ok() {
                            launchInit(activity, platformCallback, deviceId, advertisingId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs the checks that come before the final setup. The demo-parameter toast does not block
     * anything, but while the gateway debug dialog is open it holds back secondInit until the user
     * presses OK.
     */
    private void firstInit(final Activity activity, final Launch launch, final String deviceId) {
        // 当前为Demo就弹出提示
        if (10000 == platformInfo.getAppId()) {
            // Shown only when the configured app id equals the fixed value 10000; the text points
            // to the project's properties file.
            Toast.makeText(activity, "当前为Demo参数，请检查工程配置文件：sdk_platform.properties", Toast.LENGTH_LONG).show();
        }
        // 网关信息处理
        Gateway gateway = launch.getGateway();
        // 如果是debug状态，则弹出提示
        if (gateway.isDebug()) {
            final MsgDialog msgDialog = new MsgDialog(activity);
            msgDialog.setTitle("网关调试");
            // The message shows the gateway name and id together with the device id, so a tester
            // can tell which gateway and which device are in use.
            msgDialog.setMsg("设备已开启网关调试！" +
                    "\n专区：" + gateway.getGatewayName() + "(" + gateway.getGatewayId() + ")" +
                    "\n设备ID：" + deviceId);
            msgDialog.setOk("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before secondInit runs, so a retry dialog raised by
                    // that method does not stack on top of it.
                    msgDialog.dismiss();
                    secondInit(activity, launch);
                }
            });
            msgDialog.show();
        } else {
            secondInit(activity, launch);
        }
    }

    /**
     * Sets up the third-party plugins first and then the channel template. Any exception from
     * either step raises a retry dialog, and a retry runs both steps again, so plugins may be set
     * up more than once.
     */
    private void secondInit(final Activity activity, final Launch launch) {
        try {
            // 初始化三方插件
            PlatformHolderDelegate.initSDK(launch);
            // 初始化一方SDK：渠道插件实现类
            template.initSDK(launch);
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog uses the localized message unless it is empty, and otherwise falls back
            // to getMessage().
            PlatformDialog.retry(activity, TextUtils.isEmpty(e.getLocalizedMessage()) ? e.getMessage() : e.getLocalizedMessage(), new PlatformDialog.OnRetryListener() {
                @Override
                public void retry() {
                    secondInit(activity, launch);
                }
            });
        }
    }

    /**
     * Login flow: when preLogin() returns a map, that map is sent to the login-before endpoint and
     * the server's JSON reply is passed to template.login. A failed request goes to
     * callback.loginFailed. A null map skips the request, and the template receives an empty
     * JSONObject.
     */
    @Override
    public void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("Login()");
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reported with fromSdk set to true, so eventClient does not reject the
                // sdk_-prefixed key.
                SdkPlatform.api().eventClient(true, "sdk_login_call_outflow", "");
                Map<String, Object> extend = template.preLogin();
                if (extend != null) {
                    // 渠道需要时先请求登录前置接口
                    NetPlatform.me().loginBefore(extend, new OkResultListener<JSONObject, Object>() {
                        @Override
                        public void onResult(OKR<JSONObject, Object> okr) {
                            if (okr.ok()) {
                                JSONObject extendReturnedData = okr.getData();
                                // 调用渠道登录接口
                                template.login(extendReturnedData);
                            } else {
                                callback.loginFailed(okr.getMsg());
                            }
                        }
                    });
                } else {
                    // 调用渠道登录接口
                    template.login(new JSONObject());
                }
            }
        });
    }

    /**
     * Fetches the server list and passes it to the callback. The retry dialog calls servers()
     * again, which posts to the main thread again, repeats the init check and reports the event
     * again.
     */
    @Override
    public void servers() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                PlatformLog.d("servers()");
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                SdkPlatform.api().eventClient(true, "sdk_servers_call_outflow", "");
                NetPlatform.me().servers(new OkResultListener<JSONArray, Object>() {
                    @Override
                    public void onResult(OKR<JSONArray, Object> okr) {
                        if (okr.ok()) {
                            callback.servers(okr.getData());
                        } else {
                            PlatformDialog.retry(activity, okr.getMsg(), new PlatformDialog.OnRetryListener() {
                                @Override
                                public void retry() {
                                    servers();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The choice between a server-side lookup and a local build depends on the global
     * isClientServer flag.
     */
    @Override
    public void server(final int serverId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                PlatformLog.d("server():" + serverId);
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                SdkPlatform.api().eventClient(true, "sdk_server_call_outflow", "");
                // On the remote path, gameInfo takes the id and name the server returned rather
                // than the requested id. A failure shows an information dialog with no retry, and
                // callback.server is not called.
                if (platformInfo.getGlobal().isClientServer()) {
                    NetPlatform.me().server(serverId, new OkResultListener<Server, Object>() {
                        @Override
                        public void onResult(OKR<Server, Object> okr) {
                            if (okr.ok()) {
                                Server server = okr.getData();
                                gameInfo.setServerId(server.getServerId());
                                gameInfo.setServerName(server.getServerName());
                                callback.server(server.toJson());
                            } else {
                                Dialogs.me().msg(activity, ResKit.getRString("platform_information"), okr.getMsg());
                            }
                        }
                    });
                } else {
                    // On the local path the name is the id as text: serverId 12 gives name "12"
                    // and Server(12, "12", "", 0, null) as the JSON sent to the callback.
                    gameInfo.setServerId(serverId);
                    gameInfo.setServerName(serverId + "");
                    callback.server(new Server(serverId, serverId + "", "", 0, null).toJson());
                }
            }
        });
    }

    /**
     * Works like servers() but reports no event; on failure the retry calls roles() again from the
     * start.
     */
    @Override
    public void roles() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                PlatformLog.d("roles()");
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                NetPlatform.me().roles(new OkResultListener<JSONArray, Object>() {
                    @Override
                    public void onResult(OKR<JSONArray, Object> okr) {
                        if (okr.ok()) {
                            callback.roles(okr.getData());
                        } else {
                            PlatformDialog.retry(activity, okr.getMsg(), new PlatformDialog.OnRetryListener() {
                                @Override
                                public void retry() {
                                    roles();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the role into gameInfo before notifying anyone, then fires roleCreate (only for a
     * new role) ahead of gameStarted, each time telling the template first and the plugin delegate
     * second.
     */
    @Override
    public void gameStarted(final boolean newRole, final String roleId, final String roleName, final int roleLevel, final int vipLevel, final String roleCreateTime, final String roleData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                PlatformLog.d(String.format(Locale.getDefault(),
                        "gameStarted() newRole: %s, roleId: %s, roleName: %s, roleLevel: %d, vipLevel: %d, roleCreateTime: %s, roleData: %s",
                        newRole, roleId, roleName, roleLevel, vipLevel, roleCreateTime, roleData));
                SdkPlatform.api().eventClient(true, "sdk_game_started_call_outflow", "");
                try {
                    // roleCreateTime must be a decimal long. Input such as "abc", "" or null
                    // throws, is logged, and leaves the previous createTime in gameInfo.
                    long createTime = Long.parseLong(roleCreateTime);
                    gameInfo.setRoleCreateTime(createTime);
                } catch (Exception e) {
                    PlatformLog.e("角色时间异常" + e.getMessage() + ":" + roleCreateTime);
                }
                gameInfo.setRoleId(roleId);
                gameInfo.setRoleName(roleName);
                gameInfo.setRoleLevel(roleLevel);
                gameInfo.setVipLevel(vipLevel);
                gameInfo.setRoleData(roleData);

                // 判断是否需要创建角色
                if (newRole) {
                    template.roleCreate();
                    PlatformHolderDelegate.roleCreate();
                }
                // 游戏开始
                template.gameStarted();
                PlatformHolderDelegate.gameStarted();
            }
        });
    }

    /**
     * Updates the stored role fields and fires the upgrade notifications only when the level
     * rises.
     */
    @Override
    public void roleUpdate(final String roleName, final int roleLevel, final int vipLevel, final String roleData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                PlatformLog.d(String.format(Locale.getDefault(),
                        "roleUpdate() roleName: %s, roleLevel: %d, vipLevel: %d, roleData: %s",
                        roleName, roleLevel, vipLevel, roleData));
                // 新等级大于已记录等级则发送升级
                boolean newRoleLevel = roleLevel > gameInfo.getRoleLevel();
                gameInfo.setRoleName(roleName);
                gameInfo.setRoleLevel(roleLevel);
                gameInfo.setVipLevel(vipLevel);
                gameInfo.setRoleData(roleData);

                if (newRoleLevel) {
                    PlatformLog.d(String.format(Locale.getDefault(), "roleUpgrade() newRoleLevel: %d", roleLevel));
                    template.roleUpgrade();
                    PlatformHolderDelegate.roleUpgrade();
                }
            }
        });
    }

    /**
     * Passed straight to the template once init is confirmed.
     */
    @Override
    public void renewPay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                PlatformLog.d("renewPay()");
                template.renewPay();
            }
        });
    }

    /**
     * Payment flow: rejects empty data and requests made while the lock is busy, decrypts the
     * payload with the app key, and parses the order JSON. Channels that need it get a server-side
     * order created first, with the reply merged into the order. The OrderPay is then routed by
     * the private pay method.
     */
    @Override
    public void pay(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                PlatformLog.d(String.format(Locale.getDefault(), "pay() data: %s", data));
                if (TextUtils.isEmpty(data)) {
                    callback.payFailed(ResKit.getRString("The data of pay cannot be empty"));
                    return;
                }
                // A true result from lock() means a payment is already in progress, so the request
                // fails with the "operation too frequent" message.
                if (payLock.lock()) {
                    callback.payFailed(ResKit.getRString("platform_operation_frequent"));
                    return;
                }
                try {
                    // 进行解密
                    String appKey = platformInfo.getAppKey();
                    // The DES key is the app key from platformInfo, so the data must have been
                    // encrypted with the same key for decryption to succeed.
                    String decodeData = new DES(appKey).decrypt(data);
                    // 获取到JSONOBJECT
                    final JSONObject jsonObject = new JSONObject(decodeData);
                    // 解析参数
                    final String platformOrderId = jsonObject.getString("platformOrderId");
                    // platformOrderId and platformProduct are required (getString and
                    // getJSONObject throw when they are missing); the notify URL is optional and
                    // becomes "" when absent.
                    final String platformNotifyUrl = jsonObject.optString("platformNotifyUrl");
                    final PlatformProduct platformProduct = PlatformProduct.parser(jsonObject.getJSONObject("platformProduct"));
                    // 渠道需要时先创建订单，返回数据合并到订单参数
                    final Map<String, Object> payExtend = template.prePay(jsonObject, platformOrderId, platformNotifyUrl, platformProduct);
                    if (payExtend != null) {
                        NetPlatform.me().orderCreate(platformOrderId, payExtend, new OkResultListener<JSONObject, Object>() {
                            @Override
                            public void onResult(OKR<JSONObject, Object> okr) {
                                if (okr.ok()) {
                                    try {
                                        // 把额外数据存储到Order当中
                                        JSONObject extendReturnedData = okr.getData();
                                        // Every key in the server reply is copied into the order
                                        // JSON and overwrites any key of the same name; for
                                        // example, a reply {"sign":"x"} adds or replaces "sign".
                                        Iterator<String> keys = extendReturnedData.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            Object object = extendReturnedData.get(key);
                                            jsonObject.put(key, object);
                                        }
                                        OrderPay payInfo = new OrderPay(jsonObject, platformOrderId,
                                                platformNotifyUrl, platformProduct);
                                        pay(activity, payInfo, platformProduct);
                                    } catch (Exception ex) {
                                        // Errors thrown inside this asynchronous callback are
                                        // reported here with their own message, because the outer
                                        // catch has already finished by then.
                                        PlatformLog.e(ex);
                                        callback.payFailed(ex.getLocalizedMessage());
                                    }
                                } else {
                                    callback.payFailed(okr.getMsg());
                                }
                            }
                        });
                    } else {
                        OrderPay payInfo = new OrderPay(jsonObject, platformOrderId, platformNotifyUrl, platformProduct);
                        pay(activity, payInfo, platformProduct);
                    }
                } catch (Exception e) {
                    // Any failure in the synchronous part (decryption, JSON parsing, prePay) is
                    // reported with the same "Data encryption failed" text, whatever the real
                    // cause was.
                    PlatformLog.e(e);
                    callback.payFailed(ResKit.getRString("Data encryption failed"));
                }
            }
        });
    }

    /**
     * Chooses the payment route: when the remote param midas_enable parses as true, the midas
     * plugin is used if FuncManager reports it available; otherwise the channel template pays.
     */
    private void pay(final Activity activity, final OrderPay payInfo, final PlatformProduct platformProduct) {
        // 判断是否启用midas插件
        if (Boolean.parseBoolean(platformInfo.getRemoteParams().get("midas_enable"))) {
            boolean midasAvailable = funcManager.midasAvailable();
            if (midasAvailable) {
                funcManager.midasPay(template, payInfo, platformProduct);
            } else {
                // 没有该支付插件，提示用户
                Toast.makeText(activity, "Not found midas plugin , please check it", Toast.LENGTH_LONG).show();
            }
        } else {
            //  调用渠道支付方法
            template.pay(payInfo, platformProduct);
        }
    }

    /**
     * Fetches the product list and hands it to the template rather than to the callback; the retry
     * dialog calls products() again from the start.
     */
    @Override
    public void products() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(final Activity activity) {
                PlatformLog.d("products()");
                if (!PlatformHolder.isInit()) {
                    Toast.makeText(activity, "Not initialized yet, please initialize SDK first", Toast.LENGTH_LONG).show();
                    return;
                }
                NetPlatform.me().orderProducts(new OkResultListener<List<PlatformProduct>, Object>() {
                    @Override
                    public void onResult(OKR<List<PlatformProduct>, Object> okr) {
                        if (okr.ok()) {
                            template.products(okr.getData());
                        } else {
                            PlatformDialog.retry(activity, okr.getMsg(), new PlatformDialog.OnRetryListener() {
                                @Override
                                public void retry() {
                                    products();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Logout skips the init check. It clears gameInfo first, then tells the template and the
     * function manager.
     */
    @Override
    public void logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("logout()");
                gameInfo.logout();
                template.logout();
                funcManager.logout();
            }
        });
    }

    /**
     * A false result from template.exitGame() means the channel did not handle the exit itself, so
     * the SDK's default exit dialog is shown.
     */
    @Override
    public void exitGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("exitGame()");
                boolean exitGame = template.exitGame();
                if (!exitGame) {
                    // 展示默认退出游戏弹窗
                    Dialogs.me().exit(activity);
                }
            }
        });
    }

    @Override
    public void bind() {
        // Delegates to the template on the main thread with no init check.
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("customerDelete()");
                template.bind();
            }
        });
    }

    /**
     * Runs on the caller's thread without a main-thread hop and returns the template's answer
     * unchanged.
     */
    @Override
    public boolean bindAvailable() {
        boolean bindAvailable = template.bindAvailable();
        PlatformLog.d("bindAvailable()" + bindAvailable);
        return bindAvailable;
    }

    @Override
    public void del() {
        // Delegates to the template on the main thread with no init check.
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("del()");
                template.del();
            }
        });
    }

    @Override
    public boolean delAvailable() {
        boolean delAvailable = template.delAvailable();
        PlatformLog.d("delAvailable()" + delAvailable);
        return delAvailable;
    }

    @Override
    public void customer(final String param) {
        // The param string is passed to the template unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("customer()");
                template.customer(param);
            }
        });
    }

    @Override
    public boolean customerAvailable() {
        boolean customerAvailable = template.customerAvailable();
        PlatformLog.d("customerAvailable()" + customerAvailable);
        return customerAvailable;
    }

    // region 功能接口

    @Override
    public void placard() {
        // Opens the placard only when placardAvailable() is true, so each call logs availability
        // as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("placard()");
                boolean placardAvailable = placardAvailable();
                if (placardAvailable) {
                    funcManager.placardOpen();
                }
            }
        });
    }

    @Override
    public boolean placardAvailable() {
        boolean placardAvailable = funcManager.placardAvailable();
        PlatformLog.d("placardAvailable()" + placardAvailable);
        return placardAvailable;
    }

    /**
     * Because of the && short-circuit, funcManager.placardUpdated() is not called when the placard
     * is unavailable, and the result is then false.
     */
    @Override
    public boolean placardUpdated() {

        boolean placardAvailable = placardAvailable();
        boolean updated = placardAvailable && funcManager.placardUpdated();
        PlatformLog.d("placardUpdated()" + updated);
        return updated;
    }

    @Override
    public void cdKey() {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("cdKey()");
                // The toast is the only feedback when the feature is unavailable.
                if (cdKeyAvailable()) {
                    funcManager.cdKey();
                } else {
                    Toast.makeText(activity, "Not Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean cdKeyAvailable() {
        // True only when the app is not in review mode and the player is in game, both values read
        // from shared state.
        boolean available = !platformInfo.isAppReview() && gameInfo.isInGame();
        PlatformLog.d("cdKeyAvailable()" + available);
        return available;
    }

    @Override
    public void survey() {
        // Opens the survey without first checking surveyAvailable().
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("survey()");
                funcManager.surveyOpen();
            }
        });
    }

    @Override
    public boolean surveyAvailable() {
        boolean surveyAvailable = funcManager.surveyAvailable();
        PlatformLog.d("surveyAvailable()" + surveyAvailable);
        return surveyAvailable;
    }

    /**
     * Share flow: reads the title, content and imagePath fields, decodes the image to get its
     * size, and asks the server for share info for that size. When both a QR code and a URL come
     * back, the QR code is merged into the image; otherwise the original image is shared with an
     * empty URL.
     */
    @Override
    public void share(final String method, final String json) {
        // 主线程下进行
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                // 埋点分享事件
                SdkPlatform.api().eventClient(true, "sdk_share_call", method);
                PlatformLog.d(String.format(Locale.getDefault(), "share() method: %s, json: %s, ", method, json));
                try {
                    final JSONObject jsonObject = new JSONObject(json);
                    final String title = jsonObject.getString("title");
                    final String content = jsonObject.getString("content");
                    final String imagePath = jsonObject.getString("imagePath");
                    // 解析图片长宽
                    final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    // 获取分享信息
                    NetPlatform.me().share(width, height, new OkResultListener<Share, Object>() {
                        @Override
                        public void onResult(OKR<Share, Object> okr) {
                            String qr;
                            String url;
                            if (okr.ok()) {
                                Share share = okr.getData();
                                // A successful result may still carry no share object, so both
                                // values fall back to null, and the no-QR path is taken.
                                qr = share == null ? null : share.getQr();
                                url = share == null ? null : share.getUrl();
                                if (qr != null && url != null) {
                                    // 有二维码
                                    String mergeImagePath = ShareKit.qrAppend(activity, bitmap, imagePath, qr);
                                    // 保存图片失败直接分享
                                    if (TextUtils.isEmpty(mergeImagePath)) {
                                        // ShareKit.qrAppend returned an empty path, meaning the
                                        // merged image was not saved, so the original image is
                                        // shared with the URL.
                                        template.share(method, title, content, imagePath, url);
                                    } else {
                                        template.share(method, title, content, mergeImagePath, url);
                                    }
                                    return;
                                }
                            }
                            // On this path the bitmap is no longer needed, so it is recycled
                            // before sharing the original file.
                            bitmap.recycle();
                            // 没有二维码
                            template.share(method, title, content, imagePath, "");
                        }
                    });

                } catch (Exception e) {
                    // Catches JSON errors, missing fields and undecodable images alike, showing
                    // the exception message in a toast.
                    Toast.makeText(activity, "Share Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Joins the template's methods with commas: ["a","b"] gives "a,b", and an empty list gives "".
     */
    @Override
    public String shareMethods() {
        // 获取渠道分享支持的方式
        List<String> methods = template.shareMethods();
        // 字符串分割
        return TextUtils.join(",", methods);
    }

    /**
     * Runs on the caller's thread and returns the template's answer unchanged.
     */
    @Override
    public boolean shareAvailable() {
        boolean shareAvailable = template.shareAvailable();
        PlatformLog.d("shareAvailable() " + shareAvailable);
        return shareAvailable;
    }

    @Override
    public void showTerms(final String type) {
        // The terms type string is passed through to FuncManager unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                PlatformLog.d("showTerms() termsType: " + type);
                funcManager.termsOpen(type);
            }
        });
    }

    // endregion

    // region 工具接口

    @Override
    public void killGame() {
        // Runs on the caller's thread. With no Activity held, the process exits at once. Otherwise
        // the task is finished and removed first, and System.exit runs 800 ms later through the
        // handler.
        Activity activity = PlatformHolder.getActivity();
        Handler handler = PlatformHolder.getHandler();
        if (null == activity) {
            System.exit(0);
        } else {
            activity.finishAndRemoveTask();
            // 0.8s后关闭
            handler.postDelayed(new java.lang.Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 800L);
        }
    }

    /**
     * Toasts need the Activity from runOnUiThread, so a call made before any Activity is held
     * shows the "not initialized" toast instead.
     */
    @Override
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Keys beginning with "sdk_" in any letter case are kept for calls from inside the SDK. For
     * example, a game call with "SDK_login" is only logged, while the same key with fromSdk true
     * is forwarded to FuncManager.
     */
    @Override
    public void eventClient(boolean fromSdk, String eventKey, String eventValue) {
        PlatformLog.d(String.format(Locale.getDefault(), "eventClient() eventKey: %s eventValue: %s", eventKey, eventValue));
        // sdk_ 为封装埋点
        if (!fromSdk && eventKey.toLowerCase().startsWith("sdk_")) {
            PlatformLog.d("Please do not report events starting with sdk_ , Error eventKey : " + eventKey);
        } else {
            funcManager.eventClient(eventKey, eventValue);
        }
    }

    @Override
    public void eventTripartite(String eventKey, String eventValue) {
        // Runs on the caller's thread and passes the event straight to the plugin manager.
        PlatformLog.d(String.format(Locale.getDefault(), "eventTripartite() eventKey: %s, eventValue: %s", eventKey, eventValue));
        pluginManager.eventTripartite(eventKey, eventValue);
    }

    @Override
    public void logger(final String level, final String tag, final String log) {
        // Logging is forwarded on the main thread, so the entry is written after any work already
        // queued on the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                funcManager.logger(level, tag, log);
            }
        });
    }

    @Override
    public void webview(final String url, final String params) {
        // Logged on the caller's thread before the main-thread post, so the log line appears even
        // if no Activity is held.
        PlatformLog.d(String.format(Locale.getDefault(), "webView() url: %s, params: %s", url, params));
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                funcManager.webview(url, params);
            }
        });
    }

    @Override
    public boolean webviewAvailable(String url) {
        // Runs on the caller's thread and returns FuncManager's answer for the given URL.
        boolean webviewAvailable = funcManager.webviewAvailable(url);
        PlatformLog.d(String.format(Locale.getDefault(), "webViewAvailable() url: %s %b", url, webviewAvailable));
        return webviewAvailable;
    }

    @Override
    public void qrLogin() {
        // Logged before the main-thread hop; the template then runs the QR login with no init
        // check.
        PlatformLog.d("qrLogin()");
        runOnUiThread(new Runnable() {
            @Override
            public void run(Activity activity) {
                template.qrLogin();
            }
        });
    }

    @Override
    public boolean qrLoginAvailable() {
        // Runs on the caller's thread and returns the template's answer unchanged.
        boolean qrLoginAvailable = template.qrLoginAvailable();
        PlatformLog.d(String.format(Locale.getDefault(), "qrLoginAvailable() url: %b", qrLoginAvailable));
        return qrLoginAvailable;
    }

    // endregion

    private final SyncLock payLock = new SyncLock();
    /**
     * Channel implementation that most game calls are handed to; it is also given to the track and
     * update managers during init.
     */
    private final BaseTemplate template;
    private final AdvertisingManager advertisingManager;
    private final FuncManager funcManager;
    private final PluginManager pluginManager;
    /**
     * Mutable server and role state, written by server, gameStarted and roleUpdate, cleared by
     * logout, and read by cdKeyAvailable and the roleUpdate level check.
     */
    private final GameInfo gameInfo;
    /**
     * Filled during init with the device, track and advertising ids and then the launch result;
     * pay, server and the feature checks read it afterwards.
     */
    private final PlatformInfo platformInfo;
    /**
     * Receives results for init, login, server lists, roles and payment failures.
     */
    private final CallbackImpl callback;

    /**
     * Every collaborator is passed in, and only the pay lock is created by this class.
     */
    public ApiImpl(BaseTemplate template, AdvertisingManager advertisingManager, FuncManager funcManager, PluginManager pluginManager, GameInfo gameInfo, PlatformInfo platformInfo, CallbackImpl callback) {
        this.template = template;
        this.advertisingManager = advertisingManager;
        this.funcManager = funcManager;
        this.pluginManager = pluginManager;
        this.gameInfo = gameInfo;
        this.platformInfo = platformInfo;
        this.callback = callback;
    }
}
