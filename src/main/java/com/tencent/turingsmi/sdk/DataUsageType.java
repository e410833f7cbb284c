package com.tencent.turingsmi.sdk;

/**
 * What a sample is collected for.
 */
public enum DataUsageType {
    DATA_USAGE_TYPE_TRAIN
}
