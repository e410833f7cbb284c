// Stand-in for MediaTek's fast-switch request info.
package com.mediatek.networkpolicymanager.sdk.fastswitch;

public class FastSwitchInfo {
    public int group;
}
