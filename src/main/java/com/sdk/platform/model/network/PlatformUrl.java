/*
 * Holds the relative request paths that NetPlatform passes to PlatformHttp, grouped by service
 * prefix for users, orders, OMS content and logs. NetPlatform appends the query strings of the GET
 * endpoints itself.
 */
package com.sdk.platform.model.network;

public interface PlatformUrl {

    /**
     * SDK初始化.<br>
     * 设备启动加载.<br>
     */
    String SDK_DEVICE_LAUNCH = "/service-user/client/device/launch";

    /**
     * SDK用户操作.<br>
     * 1. 登录三方操作之前.<br>
     * 2. 登录三方操作之后.<br>
     * 3. 客户端限制校验.<br>
     */
    String SDK_USER_LOGIN_BEFORE = "/service-user/client/login/before";

    /**
     * Takes a DES-encrypted "data" field built from the login Bundle plus the push token and
     * inviter id.
     */
    String SDK_USER_LOGIN_AFTER = "/service-user/client/login/after";

    /**
     * Called with GET and the token and restrictCode query parameters.
     */
    String SDK_USER_RESTRICT = "/service-user/client/restrict";
    /**
     * 服务器列表.
     */
    String SDK_DEVICE_SERVERS = "/service-user/client/device/servers";

    /**
     * 服务器信息.
     */
    String SDK_DEVICE_SERVER = "/service-user/client/device/server";
    /**
     * 分享信息.<br>
     */
    String SDK_DEVICE_SHARE = "/service-user/client/device/share";
    /**
     * SDK渠道角色.<br>
     * 渠道角色列表.<br>
     */
    String SDK_ROLE_LIST = "/service-user/client/role/list";

    /**
     * SDK支付.<br>
     * 支付
     */
    String SDK_ORDER_CREATE = "/service-order/client/create";

    /**
     * Receives the caller's JSON body as is and answers with an object parsed by OrderPurchase.
     */
    String SDK_ORDER_PURCHASE = "/service-order/client/purchase";

    /**
     * Called with GET and a platformOrderId query parameter.
     */
    String SDK_ORDER_STATUS = "/service-order/client/status";

    /**
     * Answers with a JSON array that is parsed into a PlatformProduct list.
     */
    String SDK_ORDER_PRODUCTS = "/service-order/client/products";

    /**
     * SDK公告.<br>
     * 获取公告数据.<br>
     */
    String OMS_PLACARD_QUERY = "/service-oms/client/placard/query";

    /**
     * 公告阅读.<br>
     */
    String OMS_PLACARD_VIEW = "/service-oms/client/placard/view";

    /**
     * 活动Webview.<br>
     * 获取活动Webview配置.<br>
     */
    String OMS_ACTIVITY_WEBVIEWS = "/service-oms/client/activity/webviews";

    /**
     * 兑换码.<br>
     * 游戏内激活兑换码.<br>
     */
    String OMS_CD_KEY = "/service-oms/client/cd-key/redeem";

    /**
     * SDK上传应用日志.<br>
     * 上传应用日志.<br>
     */
    String SDK_LOGGER_UPLOAD = "/service-log/client/logger/upload";

    /**
     * 上报事件.<br>
     */
    String SDK_REPORT_EVENT = "/service-user/client/report/event";
}
