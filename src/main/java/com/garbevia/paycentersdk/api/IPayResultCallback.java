/*
 * Receives a payment's result code, inner code and message for the application layer.
 */
package com.garbevia.paycentersdk.api;

/**
 * 支付回调 用于应用层
 */

public interface IPayResultCallback {
    void onResult(int resultCode, String resultInnerCode, String resultMsg);
}
