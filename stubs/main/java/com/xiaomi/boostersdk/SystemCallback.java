// Stand-in for the system callback of Xiaomi's game booster SDK.
package com.xiaomi.boostersdk;

public interface SystemCallback {
    void systemCallback(String key, String value);
}
