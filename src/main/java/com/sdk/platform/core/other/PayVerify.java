/*
 * Confirms a payment by polling the order status every 3 seconds while a loading dialog is shown.
 * verify resets the retry budget to 3 and schedules the first query. Each onResult reports
 * paySuccess once per order id. A shipped order ends the poll with PAY_SUCCESS. Any other answer
 * uses up one attempt, and when the budget runs out the poll ends with PAY_FAILED.
 */
package com.sdk.platform.core.other;

import com.sdk.platform.api.Opcode;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.core.callback.CoreCallback;
import com.sdk.platform.model.bean.OrderStatus;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.model.ui.LoadingDialog;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 支付认证
 */
public class PayVerify implements OkResultListener<OrderStatus, Object> {
    private final CoreCallback callback;
    /**
     * The set keeps order ids for the life of this instance, so polling the same order again never
     * repeats paySuccess.
     */
    private final Set<String> orderSet = new HashSet<>();
    private int times = 5;
    private String platformOrderId;
    private LoadingDialog loadingDialog;

    public PayVerify(CoreCallback callback) {
        this.callback = callback;
    }

    public void verify(final String platformOrderId) {
        // With 3 attempts, a poll that is never shipped makes three queries, at 3, 6 and 9 seconds
        // plus network time, and then fails.
        times = 3;
        this.platformOrderId = platformOrderId;
        showLoading();
        PlatformHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetPlatform.me().orderStatus(false, platformOrderId, PayVerify.this);
            }
        }, 3000);
    }

    private void showLoading() {
        // The dialog is created once and then reused; later calls only show it again when it is
        // hidden.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(PlatformHolder.getActivity());
            loadingDialog.setMessage(ResKit.getRString("platform_pay_verifying"));
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResult(OKR<OrderStatus, Object> okr) {
        String msg = okr.getMsg();
        if (okr.ok()) {
            OrderStatus data = okr.getData();
            boolean shipped = data.isShipped();
            // This local id comes from the response and hides the field only inside this block.
            String platformOrderId = data.getPlatformOrderId();
            PlatformProduct platformProduct = data.getPlatformProduct();

            // 消除重复的支付请求
            if (orderSet.add(platformOrderId)) {
                PlatformHolderDelegate.paySuccess(platformOrderId, platformProduct);
            }
            if (shipped) {
                // 米大师支付成功
                PlatformHolderDelegate.midasPaySuccess();
                callback.callback(Opcode.PAY_SUCCESS, new JSONObject(), "ok");
                hideLoading();
                return;
            }
        }
        // times counts down on network errors and on unshipped orders alike: 3 becomes 2, then 1,
        // then 0, and 0 reports failure.
        if (--times <= 0) {
            // 米大师支付失败
            PlatformHolderDelegate.midasPayFailed(msg);
            callback.callback(Opcode.PAY_FAILED, null, msg);
            hideLoading();
        } else {
            PlatformHolder.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs outside the block with the local id, so the retry queries the
                    // field set by verify.
                    NetPlatform.me().orderStatus(false, platformOrderId, PayVerify.this);
                }
            }, 3000);
        }
    }
}
