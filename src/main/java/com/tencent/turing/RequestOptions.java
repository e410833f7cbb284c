package com.tencent.turing;

/**
 * Per-request options; no request sets any.
 */
public class RequestOptions {
}
