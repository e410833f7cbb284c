/*
 * Set of tracking types a PlatformInfo can record through setTrackType.
 */
package com.sdk.platform.core.entity;

public enum TrackType {
    none,
    tap,
    bytedance,
    ks,
    tencent,
    bili,
    hykb
}
