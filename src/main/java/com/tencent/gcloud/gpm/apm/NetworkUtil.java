package com.tencent.gcloud.gpm.apm;

import android.content.Context;

import com.tencent.gcloud.gpm.gem.base.sys.DevicesInfo;

public class NetworkUtil {

    /**
     * The network the device uses now; its left value is the type code of
     * DevicesInfo.getNetworkState (0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 5G, 6 other).
     */
    public static NetworkState getNetworkState(Context context) {
        return new NetworkState(DevicesInfo.getNetworkState(context));
    }

    public static class NetworkState {
        private final Integer mType;

        NetworkState(Integer type) {
            mType = type;
        }

        public Integer getLeft() {
            return mType;
        }
    }
}
