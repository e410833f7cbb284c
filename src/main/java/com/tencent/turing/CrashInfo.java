package com.tencent.turing;

import java.util.List;

/**
 * Crash records packed for upload, with the keys they are stored under.
 */
public class CrashInfo {
    public byte[] data;
    public List<String> keys;
}
