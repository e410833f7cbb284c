package com.tencent.turingsmi.sdk;

/**
 * The kind of gesture a sample holds; it selects the upload command pair.
 */
public enum GestureType {
    GESTURETYPE_SINGLE
}
