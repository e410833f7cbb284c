/*
 * Builds and sends the client requests the SDK makes to its backend: each method fills a
 * JSONObject or a query string and hands it to PlatformHttp.me() with an OkHandler. That handler
 * turns the response text into a typed result, which reaches an OkResultListener. One lazily
 * created instance holds the PlatformInfo and GameInfo taken from PlatformHttp. The app key from
 * PlatformInfo encrypts the launch, login and event payloads, and the user, server and role ids
 * from GameInfo fill the CD key and demo order bodies. Endpoint paths come from PlatformUrl,
 * except the demo order path, which is built here.
 */
package com.sdk.platform.model.network;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sdk.platform.common.DES;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.model.bean.ClientVerifyResult;
import com.sdk.platform.model.bean.OrderPurchase;
import com.sdk.platform.model.bean.OrderStatus;
import com.sdk.platform.model.bean.Placard;
import com.sdk.platform.model.bean.Server;
import com.sdk.platform.model.bean.Share;
import com.sdk.platform.model.bean.launch.Launch;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.sdk.platform.network.PlatformHttp;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.OkHandler;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPlatform {
    /**
     * Read once in the constructor; supplies the app key for DES encryption and the app and
     * channel ids of the demo order path.
     */
    private final PlatformInfo platformInfo;
    /**
     * Read once in the constructor; supplies the push token, the inviter id and the user, server
     * and role ids put into request bodies.
     */
    private final GameInfo gameInfo;
    /**
     * This is volatile so that the double-checked lock in instance() never lets another thread see
     * a reference to a partly constructed instance.
     */
    private volatile static NetPlatform me;

    private static NetPlatform instance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each constructing one.
        if (me == null) {
            synchronized (NetPlatform.class) {
                if (me == null) {
                    me = new NetPlatform();
                }
            }
        }
        return me;
    }

    public static NetPlatform me() {
        return instance();
    }

    private NetPlatform() {
        // PlatformHttp.me() must already hold these objects when NetPlatform.me() is first called,
        // because the references are captured only here and never refreshed.
        this.platformInfo = PlatformHttp.me().getPlatformInfo();
        this.gameInfo = PlatformHttp.me().getGameInfo();
    }

    /**
     * 启动加载器.<br>
     * 上报加密的设备环境信息.<br>
     */
    public void launch(String adid, OkResultListener<Launch, Object> okResultListener) {
        JSONObject params = new JSONObject();
        try {
            // Joins the supported ABI list with commas, e.g. arm64-v8a and armeabi-v7a become
            // "arm64-v8a,armeabi-v7a".
            String abis = TextUtils.join(",", Build.SUPPORTED_ABIS);
            JSONObject environment = new JSONObject();
            environment.put("osVersion", Build.VERSION.SDK_INT);
            environment.put("advertisingId", adid);
            environment.put("abis", abis);
            environment.put("brand", Build.BRAND);
            environment.put("device", Build.DEVICE);
            environment.put("model", Build.MODEL);
            // The environment JSON travels only as one encrypted string under "data", encrypted by
            // a DES instance built from the app key.
            params.put("data", new DES(platformInfo.getAppKey()).encrypt(environment.toString()));
        } catch (JSONException e) {
            // A JSONException is only printed; the request below is still posted, carrying
            // whatever was put into params before the failure.
            e.printStackTrace();
        }
        PlatformHttp.me().post(
                PlatformUrl.SDK_DEVICE_LAUNCH,
                params,
                new OkHandler<Launch, Object>() {
                    @Override
                    public Launch onResult(String json) throws JSONException {
                        // The response body must be a JSON object; a parse failure is thrown from
                        // onResult, as the OkHandler signature allows.
                        return Launch.parser(new JSONObject(json));
                    }
                },
                okResultListener,
                null
        );
    }

    /**
     * 登录前预处理.<br>
     * 参数加密后提交，返回原始JSON.<br>
     */
    public void loginBefore(Map<String, Object> map, OkResultListener<JSONObject, Object> okResultListener) {
        final JSONObject param = new JSONObject();
        try {
            final JSONObject data = new JSONObject();
            // Null values are dropped with an error log and every other value is sent as its
            // toString(), so an Integer 5 becomes "5".
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value != null) {
                    data.put(key, value.toString());
                } else {
                    PlatformLog.e("Unsupported map null value : " + key);
                }
            }
            // Unlike loginAfter, this payload carries only the caller's map entries before it is
            // encrypted with the app key under "data".
            param.put("data", new DES(platformInfo.getAppKey()).encrypt(data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformHttp.me().post(
                PlatformUrl.SDK_USER_LOGIN_BEFORE,
                param,
                new OkHandler<JSONObject, Object>() {
                    @Override
                    public JSONObject onResult(String json) throws JSONException {
                        // Returns the whole response as a raw JSONObject, leaving its
                        // interpretation to the listener.
                        return new JSONObject(json);
                    }
                },
                okResultListener,
                ResKit.getRString("platform_login_verifying")
        );
    }

    /**
     * 登录后预处理.<br>
     * 附带推送token和邀请人ID（如有），加密后提交.<br>
     */
    public void loginAfter(Bundle map, OkResultListener<ClientVerifyResult, Object> okResultListener) {
        String pushToken = gameInfo.getPushToken();
        JSONObject params = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            for (String key : map.keySet()) {
                // String.valueOf turns a null Bundle value into the text "null", unlike
                // loginBefore, which drops null entries.
                data.put(key, String.valueOf(map.get(key)));
            }
            if (pushToken != null) {
                // This is put after the Bundle entries, so a non-null push token replaces any
                // "pushToken" key the Bundle carried; inviterId below works the same way.
                data.put("pushToken", pushToken);
            }
            String inviterId = gameInfo.getInviterId();
            if (inviterId != null) {
                data.put("inviterId", inviterId);
            }
            params.put("data", new DES(platformInfo.getAppKey()).encrypt(data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformHttp.me().post(
                PlatformUrl.SDK_USER_LOGIN_AFTER,
                params,
                new OkHandler<ClientVerifyResult, Object>() {
                    @Override
                    public ClientVerifyResult onResult(String json) throws JSONException {
                        return ClientVerifyResult.parser(json);
                    }

                    @Override
                    public Object onError(String error) {
                        // Only this handler overrides onError; it passes the error text through
                        // unchanged as the error value of the result.
                        return error;
                    }
                },
                okResultListener,
                ResKit.getRString("platform_login_verifying")
        );
    }

    /**
     * 客户端限制校验.<br>
     */
    public void clientRestrict(String osTimeStamp, String packTimeStamp, OkResultListener<ClientVerifyResult, Object> okResultListener) {
        // osTimeStamp goes out as the token query parameter and packTimeStamp as restrictCode,
        // both appended as-is without URL encoding.
        PlatformHttp.me().get(
                PlatformUrl.SDK_USER_RESTRICT
                        + "?token=" + osTimeStamp + "&restrictCode=" + packTimeStamp,
                new OkHandler<ClientVerifyResult, Object>() {
                    @Override
                    public ClientVerifyResult onResult(String json) throws JSONException {
                        return ClientVerifyResult.parser(json);
                    }
                },
                okResultListener,
                ResKit.getRString("platform_activate_ing")
        );
    }

    /**
     * 获取服务器列表.<br>
     */
    public void servers(OkResultListener<org.json.JSONArray, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.SDK_DEVICE_SERVERS,
                new OkHandler<org.json.JSONArray, Object>() {
                    @Override
                    public org.json.JSONArray onResult(String json) throws JSONException {
                        // Expects a JSON array body and hands it over without mapping its
                        // elements; roles below does the same.
                        return new org.json.JSONArray(json);
                    }
                },
                okResultListener,
                null
        );
    }

    /**
     * 获取服务器信息.<br>
     * 获取单一服务器信息.<br>
     */
    public void server(int serverId, OkResultListener<Server, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.SDK_DEVICE_SERVER + "?serverId=" + serverId,
                new OkHandler<Server, Object>() {
                    @Override
                    public Server onResult(String json) throws JSONException {
                        return Server.parser(json);
                    }
                },
                okResultListener,
                ""
        );
    }

    /**
     * 获取分享信息.<br>
     * 分享内容.<br>
     */
    public void share(int width, int height, OkResultListener<Share, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.SDK_DEVICE_SHARE + "?width=" + width + "&height=" + height,
                new OkHandler<Share, Object>() {
                    @Override
                    public Share onResult(String json) throws JSONException {
                        return Share.parser(json);
                    }
                },
                okResultListener,
                ""
        );
    }

    /**
     * 获取渠道的角色列表.<br>
     */
    public void roles(OkResultListener<org.json.JSONArray, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.SDK_ROLE_LIST,
                new OkHandler<org.json.JSONArray, Object>() {
                    @Override
                    public org.json.JSONArray onResult(String json) throws JSONException {
                        return new org.json.JSONArray(json);
                    }
                },
                okResultListener,
                null
        );
    }

    /**
     * 商品列表.<br>
     * 获取商品列表.<br>
     */
    public void orderProducts(OkResultListener<List<PlatformProduct>, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.SDK_ORDER_PRODUCTS,
                new OkHandler<List<PlatformProduct>, Object>() {
                    @Override
                    public List<PlatformProduct> onResult(String json) throws JSONException {
                        // The body must be a JSON array; PlatformProduct.parserArray converts its
                        // elements into the returned list.
                        return PlatformProduct.parserArray(new org.json.JSONArray(json));
                    }
                },
                okResultListener
        );
    }

    /**
     * 创建订单.<br>
     * 生成游戏订单.<br>
     */
    public void orderCreate(String platformOrderId, Map<String, Object> map, OkResultListener<JSONObject, Object> okResultListener) {
        JSONObject param = new JSONObject();
        try {
            // platformOrderId is put first, so a map entry with the same key overrides it; null
            // map values are dropped with a log, as in loginBefore.
            param.put("platformOrderId", platformOrderId);
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value != null) {
                    // Fields are sent as plain JSON, not wrapped in an encrypted "data" string
                    // like the login calls.
                    param.put(key, value.toString());
                } else {
                    PlatformLog.e("Unsupported map null value : " + key);
                }
            }
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
        PlatformHttp.me().post(
                PlatformUrl.SDK_ORDER_CREATE,
                param,
                new OkHandler<JSONObject, Object>() {
                    @Override
                    public JSONObject onResult(String json) throws JSONException {
                        return new JSONObject(json);
                    }
                },
                okResultListener,
                ResKit.getRString("")
        );
    }

    /**
     * 下单.<br>
     */
    public void orderPurchase(boolean loading, JSONObject params, OkResultListener<OrderPurchase, Object> okResultListener) {
        // params is posted exactly as the caller built it; loading only decides whether the
        // platform_pay_verifying string or null is passed to post.
        PlatformHttp.me().post(
                PlatformUrl.SDK_ORDER_PURCHASE,
                params,
                new OkHandler<OrderPurchase, Object>() {
                    @Override
                    public OrderPurchase onResult(String json) throws JSONException {
                        return OrderPurchase.parser(new JSONObject(json));
                    }
                },
                okResultListener,
                loading ? ResKit.getRString("platform_pay_verifying") : null
        );
    }

    /**
     * 订单状态.<br>
     * 获取订单状态.<br>
     */
    public void orderStatus(boolean loading, String orderNo, OkResultListener<OrderStatus, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.SDK_ORDER_STATUS + "?platformOrderId=" + orderNo,
                new OkHandler<OrderStatus, Object>() {
                    @Override
                    public OrderStatus onResult(String json) throws JSONException {
                        return OrderStatus.parser(new JSONObject(json));
                    }
                },
                okResultListener,
                loading ? "" : null
        );
    }

    /**
     * 游戏公告.<br>
     * 获取公告数据.<br>
     */
    public void placardQuery(OkResultListener<Placard, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.OMS_PLACARD_QUERY,
                new OkHandler<Placard, Object>() {
                    @Override
                    public Placard onResult(String json) throws JSONException {
                        return Placard.parser(json);
                    }
                },
                okResultListener,
                null
        );
    }

    /**
     * 活动webview.<br>
     * 获取活动webview的keys.<br>
     */
    public void activityWebviews(String locale, OkResultListener<Set<String>, Object> okResultListener) {
        PlatformHttp.me().get(
                PlatformUrl.OMS_ACTIVITY_WEBVIEWS + "?keys=" + locale,
                new OkHandler<Set<String>, Object>() {
                    @Override
                    public Set<String> onResult(String json) throws JSONException {
                        // A HashSet drops duplicate keys and keeps no order, e.g. ["a","b","a"]
                        // yields {a, b}.
                        Set<String> data = new HashSet<>();
                        org.json.JSONArray array = new org.json.JSONArray(json);
                        for (int i = 0; i < array.length(); ++i) {
                            String key = array.getString(i);
                            data.add(key);
                        }
                        return data;
                    }
                },
                okResultListener,
                null
        );
    }

    /**
     * 激活CDKey.<br>
     * 激活CDKey，支持传递角色参数.<br>
     */
    public void cdKey(String cdk, OkResultListener<String, Object> okResultListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("code", cdk);
            // The user, server and role ids are read from gameInfo at call time, so they match
            // what it holds when the code is redeemed.
            params.put("userId", gameInfo.getUserId());
            params.put("serverId", gameInfo.getServerId());
            params.put("roleId", gameInfo.getRoleId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformHttp.me().post(
                PlatformUrl.OMS_CD_KEY,
                params,
                new OkHandler<String, Object>() {
                    @Override
                    public String onResult(String json) throws JSONException {
                        // The raw response text is passed on without parsing.
                        return json;
                    }
                },
                okResultListener,
                null
        );
    }

    /**
     * 上传日志.<br>
     */
    public void loggerUpload(File file, OkResultListener<String, Object> okResultListener) {
        // Sends the file through PlatformHttp.upload instead of a JSON body and returns the raw
        // response text.
        PlatformHttp.me().upload(
                PlatformUrl.SDK_LOGGER_UPLOAD,
                file,
                new OkHandler<String, Object>() {
                    @Override
                    public String onResult(String json) throws JSONException {
                        return json;
                    }
                },
                okResultListener
        );
    }

    /**
     * 上报事件.<br>
     * 失败时只记录日志.<br>
     */
    public void reportEvent(JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            // Encrypts the caller's event JSON with the app key under "data", as launch does.
            params.put("data", new DES(platformInfo.getAppKey()).encrypt(data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformHttp.me().post(
                PlatformUrl.SDK_REPORT_EVENT,
                params,
                new OkHandler<Object, Object>() {
                    @Override
                    public Object onResult(String json) throws JSONException {
                        return json;
                    }
                },
                new OkResultListener<Object, Object>() {
                    @Override
                    public void onResult(OKR<Object, Object> okr) {
                        if (!okr.ok()) {
                            PlatformLog.e("Report event error : " + okr.getMsg());
                        }
                    }
                },
                null
        );
    }

    /**
     * 创建测试订单.<br>
     */
    public void demoCreate(String productId, OkResultListener<String, Object> okResultListener) {
        JSONObject params = new JSONObject();
        try {
            params.put("productId", productId);
            params.put("roleId", gameInfo.getRoleId());
            params.put("serverId", gameInfo.getServerId());
            params.put("userId", gameInfo.getUserId());
            // The order id is "ORDER" followed by the current epoch milliseconds, so two calls in
            // the same millisecond produce the same id.
            params.put("orderId", "ORDER" + System.currentTimeMillis());
            // pushInfo and extend are always sent as empty strings.
            params.put("pushInfo", "");
            params.put("extend", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path is built here rather than taken from PlatformUrl, with the app id and the
        // channel id as its last two segments.
        String url = "/demo/order/create/" + platformInfo.getAppId() + "/" + platformInfo.getChannelId();
        PlatformHttp.me().post(
                url,
                params,
                new OkHandler<String, Object>() {
                    @Override
                    public String onResult(String json) throws JSONException {
                        return json;
                    }
                },
                okResultListener
        );
    }
}
